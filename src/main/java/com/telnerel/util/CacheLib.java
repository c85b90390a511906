/*
 * Declares an empty utility class with no fields or methods.
 */
package com.telnerel.util;

public class CacheLib
{
}
