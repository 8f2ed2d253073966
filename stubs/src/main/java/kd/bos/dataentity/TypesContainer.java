// Stand-in for the platform's type container: creates an instance of a class by its name.
package kd.bos.dataentity;

public class TypesContainer {

    /** A new instance of the class, or null when there is no such class. */
    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
