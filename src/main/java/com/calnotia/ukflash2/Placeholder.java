/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.calnotia.ukflash2;

class Placeholder {

}
