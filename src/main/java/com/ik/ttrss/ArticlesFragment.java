/*
 * Declares an empty class with no fields or methods.
 */
package com.ik.ttrss;

public class ArticlesFragment {

}
