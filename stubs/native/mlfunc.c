/* Stand-in for the native library MLFunc that Login loads in its static block.
 * The Java code calls none of its members, so the library exports nothing. */
