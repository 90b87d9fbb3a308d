/* Stand-in for the vehicle VM engine's crystax library: empty, so that the library loads. */
