/*
 * Annotation retained at runtime for types, carrying one required int value.
 */
package com.dralania.showtime.mememaker.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Revision {
    int value();
}
