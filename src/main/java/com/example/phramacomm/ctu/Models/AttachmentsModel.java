/*
 * Holds the chosen attachment in a static field shared between screens.
 */
package com.example.phramacomm.ctu.Models;

import org.json.JSONObject;

public class AttachmentsModel {
    public static JSONObject SELECTED_ATTACHMENT;

    public AttachmentsModel() {
    }
}
