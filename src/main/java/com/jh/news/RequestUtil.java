/*
 * Declares an empty class with no fields or methods.
 */
package com.jh.news;

public class RequestUtil
{
}
