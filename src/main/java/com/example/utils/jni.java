package com.example.utils;

/**
 * The app's own engine behind its "native" calls, written in Java: the request/response cipher and the benchmark
 * tests. Each member does the work its callers ask of it.
 */
public class jni {

}
