/*
 * Empty final class in the services package, with no members.
 */
package com.pelnerel.trackitassessment.services;

public final class ServicePlaceholderE {
}
