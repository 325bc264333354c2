// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (firebase-database is not
// served here), written for this project: a model class that ignores unknown keys when read.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
