package com.lornenex.oldage.faceswap.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson, reading each field from the key its JsonName gives, else from the field's own name.
 */
public class JsonParser {

    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(field -> {
        JsonName name = field.getAnnotation(JsonName.class);
        return name != null ? name.value() : field.getName();
    }).create();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
