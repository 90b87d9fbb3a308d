/* Stand-in for the vehicle VM engine's bzip2 library: empty, so that the library loads. */
