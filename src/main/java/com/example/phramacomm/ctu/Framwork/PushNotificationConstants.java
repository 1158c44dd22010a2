/*
 * Shares one mutable static string, MESSAGE, set to "body".
 */
package com.example.phramacomm.ctu.Framwork;

public class PushNotificationConstants {
    public static String MESSAGE = "body";
}
