package com.velvonor.file.explorer.transfer.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/** The type the item attributes are read as: a JSON object of names to values. */
public class AttrMapType extends TypeToken<Map<String, Object>> {
    public final Type type = getType();
}
