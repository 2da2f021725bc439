package com.raltalin.SK10462;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    /**
     * Permission name built on the application package, used for C2D messaging.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.raltalin.SK10462.permission.C2D_MESSAGE";
    }
}
