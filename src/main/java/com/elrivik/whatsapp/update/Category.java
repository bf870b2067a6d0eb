package com.elrivik.whatsapp.update;

/**
 * A category of an update; UpdateInfo holds a list of them.
 */
public class Category {
}
