/* Stand-in for libthemis-slim-v8: the same stand-in as stubs/native/themis (see there). */
#include "../themis/themis.c"
