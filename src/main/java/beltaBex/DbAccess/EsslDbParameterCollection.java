package beltaBex.DbAccess;

import beltaBex.EsslObject;

import java.util.ArrayList;
import java.util.List;

/*
 * This class can be used for organizing Parameter objects.
 * 
 */
public class EsslDbParameterCollection extends EsslObject {

	// List required for this collection.
	private List<EsslDbParameter> _parameterCollection;

	// constructor
	/**
	 * default constructor for collection
	 */
	public EsslDbParameterCollection() {
		_parameterCollection = new ArrayList<EsslDbParameter>();
	}

	// Collection adding method
	/**
	 * Adds a new parameter to the collection
	 * 
	 * @param parameter
	 */
	public void Add(EsslDbParameter parameter) {
		_parameterCollection.add(parameter);
	}

	/**
	 * Removes a parameter from the collection
	 * 
	 * @param parameter
	 */
	public void Remove(EsslDbParameter parameter) {
		// Removes the first entry equal to parameter. Nothing changes if it is absent.
		_parameterCollection.remove(parameter);
	}

	/**
	 * Removes all items from the collection
	 */
	public void RemoveAll() {
		// Passing the list to its own removeAll empties it.
		_parameterCollection.removeAll(_parameterCollection);
	}

	/**
	 * Removes a parameter from the collection form a specified index
	 * 
	 * @param index
	 */
	public void RemoveAt(int index) {
		// Later entries shift down one slot. Binding positions come from each parameter's index,
		// not its place in this list.
		_parameterCollection.remove(index);
	}

	/**
	 * Getting the list of Collection as List<EsslDbParameter>
	 * 
	 * @return the parameter list
	 */
	public List<EsslDbParameter> GetParameters() {
		// Returns the internal list, not a copy, so changes made through it change this
		// collection.
		return _parameterCollection;
	}

	/**
	 * finalize() method for memory cleansing.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			_parameterCollection = null;
		} catch (Throwable t) {
			throw t;
		} finally {
			super.finalize();
		}
	}

}
