package com.amazon.cloud9.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;
import javax.annotation.meta.TypeQualifierDefault;

/**
 * Sets the default nullability for class fields. Without any other annotation, fields will be assumed to be never
 * allowed to store a null value.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Nonnull
@TypeQualifierDefault(ElementType.FIELD)
public @interface FieldsAreNonnullByDefault {
}
