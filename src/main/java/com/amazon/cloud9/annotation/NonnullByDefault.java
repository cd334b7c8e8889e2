package com.amazon.cloud9.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;
import javax.annotation.meta.TypeQualifierDefault;

/**
 * Sets the default nullability. Without any other annotation, parameters, return values, and fields will be assumed to
 * never hold or return null values.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Nonnull
@TypeQualifierDefault(value = { ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD })
public @interface NonnullByDefault {
}
