/*
 * Function object standing for the File(String) constructor, so code that takes a ValueFunction
 * can turn a path string into a File.
 */
package unnamed;

import java.io.File;

public final class FileConstructorRef extends FunctionReference implements ValueFunction {
    /**
     * Shared single instance; the arity of 1 and the JVM descriptor identify the one-String
     * constructor.
     */
    public static final FileConstructorRef FILE_CONSTRUCTOR = new FileConstructorRef(1, File.class, "<init>", "<init>(Ljava/lang/String;)V", 0);

    @Override // unnamed.ValueFunction
    public final Object invoke(Object obj) {
        // A non-String argument throws ClassCastException here.
        String p0 = (String) obj;
        return new File(p0);
    }

    public FileConstructorRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
