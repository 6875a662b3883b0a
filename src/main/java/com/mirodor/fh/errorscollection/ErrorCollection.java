/*
 * Declares an empty final class with no fields or methods.
 */
package com.mirodor.fh.errorscollection;

public final class ErrorCollection {
}
