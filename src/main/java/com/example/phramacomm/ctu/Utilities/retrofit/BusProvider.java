/*
 * Declares an empty BusProvider class with no fields or methods.
 */
package com.example.phramacomm.ctu.Utilities.retrofit;

public class BusProvider {
}
