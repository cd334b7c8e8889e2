package com.amazon.cloud9.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nullable;
import javax.annotation.meta.TypeQualifierDefault;

/**
 * Sets the default nullability for class fields. Without any other annotation, fields will be assumed to sometimes be
 * allowed to store a null value.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Nullable
@TypeQualifierDefault(ElementType.FIELD)
public @interface FieldsAreNullableByDefault {
}
