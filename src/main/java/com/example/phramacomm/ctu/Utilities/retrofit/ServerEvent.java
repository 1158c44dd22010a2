/*
 * Declares an empty ServerEvent class with no fields or methods.
 */
package com.example.phramacomm.ctu.Utilities.retrofit;

public class ServerEvent {
}
