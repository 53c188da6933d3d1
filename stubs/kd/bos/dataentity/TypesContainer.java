// Stand-in for the host platform's type container (the platform is not available here).
package kd.bos.dataentity;

/**
 * Creates instances of classes given by name.
 */
public class TypesContainer {

    /** Loads the class through the context class loader and calls its no-argument constructor. */
    public static Object createInstance(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = TypesContainer.class.getClassLoader();
            }
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className + ": " + e, e);
        }
    }
}
