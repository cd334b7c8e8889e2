package com.amazon.cloud9.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nullable;
import javax.annotation.meta.TypeQualifierDefault;

/**
 * Sets the default nullability. Without any other annotation, parameters, return values, and fields will be assumed to
 * sometimes hold or return null values.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Nullable
@TypeQualifierDefault(value = { ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD })
public @interface NullableByDefault {
}
