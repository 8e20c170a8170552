/* Stand-in for libthemis-slim-v7: the same stand-in as stubs/native/themis (see there). */
#include "../themis/themis.c"
