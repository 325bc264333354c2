/*
 * Empty final class with no members.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Utils;

public final class MessagingUtilsStub {}
