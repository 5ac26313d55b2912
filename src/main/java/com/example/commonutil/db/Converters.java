/*
 * Room type converters that store each array column as JSON text through one shared Gson instance
 * and read it back as the same array type. Null passes through both ways, so a null array is
 * stored as SQL NULL and read back as null rather than as an empty array.
 */
package com.example.commonutil.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

/**
 * The array columns of kv are stored as JSON text.
 */
public class Converters {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromStringArray(String[] value) {
        // A String array {"a","b"} is stored as the JSON text ["a","b"].
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static String[] toStringArray(String json) {
        return json == null ? null : GSON.fromJson(json, String[].class);
    }

    @TypeConverter
    public static String fromDoubleArray(double[] value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static double[] toDoubleArray(String json) {
        // Text that is not a JSON array of numbers makes Gson throw, and the exception leaves the
        // DAO call that is reading the row.
        return json == null ? null : GSON.fromJson(json, double[].class);
    }

    @TypeConverter
    public static String fromFloatArray(float[] value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static float[] toFloatArray(String json) {
        return json == null ? null : GSON.fromJson(json, float[].class);
    }

    @TypeConverter
    public static String fromLongArray(long[] value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static long[] toLongArray(String json) {
        return json == null ? null : GSON.fromJson(json, long[].class);
    }

    @TypeConverter
    public static String fromIntArray(int[] value) {
        // For example, int {1,2} becomes "[1,2]", and an empty array becomes "[]", which reads
        // back as a zero-length array.
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static int[] toIntArray(String json) {
        return json == null ? null : GSON.fromJson(json, int[].class);
    }
}
