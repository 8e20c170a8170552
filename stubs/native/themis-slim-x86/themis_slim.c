/* Stand-in for libthemis-slim-x86: the same stand-in as stubs/native/themis (see there). */
#include "../themis/themis.c"
