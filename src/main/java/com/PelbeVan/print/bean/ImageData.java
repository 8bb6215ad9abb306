/*
 * Declares an empty class with no fields or methods.
 */
package com.PelbeVan.print.bean;

public class ImageData {
}
