package beltaBex;

/**
 * Common base of the framework's objects. It adds no members of its own.
 */
public abstract class EsslObject {

	public EsslObject() {

	}
}
