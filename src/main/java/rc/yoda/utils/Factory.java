/*
 * Builds one instance of every compiled class found in a directory that is a subtype of a given
 * reference class or interface, and returns them in an array typed as that reference. getClasses
 * calls loadClasses, which takes names from listClasses, filters them with castable, and
 * constructs each one with the stored parameters.
 */
package rc.yoda.utils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class Factory {
	private Class reference;
	private Object[] parameters;
	private String canonicalPath;
	private String packageName;

	public Factory(Class reference, Object[] parameters, String canonicalPath, String packageName) {
		this.reference = reference;
		this.parameters = parameters;
		this.canonicalPath = canonicalPath;
		// The trailing dot lets a bare class name be appended to form a fully qualified name.
		this.packageName = packageName.concat(".");
	}

	public Object[] getClasses() {
		Object[] classes = loadClasses();
		// Creating the array with the reference type lets callers cast the result to, for example,
		// Movement[].
		Object[] array = (Object[])Array.newInstance(reference, classes.length);
		System.arraycopy(classes, 0, array, 0, classes.length);
		return array;
	}

	private Object[] loadClasses() {
		ArrayList classes = new ArrayList();
		String[] classPaths = listClasses();

		for (int count = 0; count < classPaths.length; count++) {
			try {
				Class object = Class.forName(classPaths[count]);
				if (castable(object)) {
					// Uses the first public constructor returned, passing the parameters array as
					// its arguments.
					classes.add(object.getConstructors()[0].newInstance(parameters));
				}
			}
			catch (Exception e) {
				// A class that fails to load or construct is printed and skipped, not fatal.
				System.out.println(e + " " + e.getCause());
			}
		}

		return classes.toArray();
	}

	private String[] listClasses() {
		ArrayList paths = new ArrayList();
		File[] files = new File(canonicalPath).listFiles();
		for (int count = 0; count < files.length; count++) {
			String fileName = files[count].getName();
			// Everything before the first dot, so "Foo.class" gives "Foo"; only names ending in
			// .class are kept.
			String className = fileName.split("\\.")[0];
			if (fileName.endsWith(".class"))
				paths.add(packageName.concat(className));
		}

		return (String[])paths.toArray(new String[paths.size()]);
	}

	/**
	 * Walks up the superclass chain until null. For an interface reference it checks only the
	 * interfaces each class declares directly; otherwise it checks for class identity.
	 */
	private boolean castable(Class instance) {
		if (instance == null) return false;
		if (reference.isInterface()) {
			if (castable(instance.getInterfaces())) return true;
		}
		else if (reference == instance) return true;
		return castable(instance.getSuperclass());
	}

	private boolean castable(Class[] interfaces) {
		for (int count = 0; count < interfaces.length; count++) {
			if (interfaces[count] == reference) return true;
		}
		return false;
	}
}
