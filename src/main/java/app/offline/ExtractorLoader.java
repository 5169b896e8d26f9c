/*
 * Looks up a FLAC extractor constructor by reflection, and each reflection failure surfaces as its
 * own checked exception.
 */
package app.offline;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface ExtractorLoader
{
    Constructor newFlacConstructor()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
