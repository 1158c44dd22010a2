/*
 * Declares a Serializable ServerResponse class with no fields or methods.
 */
package com.example.phramacomm.ctu.Utilities.retrofit;

import java.io.Serializable;

public class ServerResponse implements Serializable {
}
