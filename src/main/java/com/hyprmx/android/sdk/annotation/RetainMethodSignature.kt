package com.hyprmx.android.sdk.annotation

/**
 * Marks a method that the JavaScript core calls by name on an object registered with the JS engine;
 * the engine binds only the methods that carry it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class RetainMethodSignature
