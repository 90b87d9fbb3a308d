/* Stand-in for the vehicle VM engine's tinyxml library: empty, so that the library loads. */
