/*
 * Declares an empty RetroInterface interface with no methods.
 */
package com.example.phramacomm.ctu.Utilities.retrofit;

public interface RetroInterface {
}
