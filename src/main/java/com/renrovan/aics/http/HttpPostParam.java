/*
 * Holds one name/value request parameter. Equality, hashing and ordering all use both strings,
 * sorting by name and then by value. HttpRequest sends arrays of these either as URL query pairs
 * or as body parameters.
 */
package com.renrovan.aics.http;

import java.io.Serializable;

public class HttpPostParam implements Serializable, Comparable {
	private static final long serialVersionUID = -8708108746980739212L;
	private String name;
	private String value;

	public HttpPostParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// A null name or value makes hashCode, equals and compareTo throw NullPointerException.
		return name.hashCode() * 31 + this.value.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (this == object) {
			return true;
		}

		if (object instanceof HttpPostParam) {
			HttpPostParam other = (HttpPostParam) object;
			return (name.equals(other.name)) && (value.equals(other.value));
		}
		return false;
	}

	@Override
	public String toString() {
		return "HttpPostParam{name='" + this.name + '\'' + ", value='"
				+ this.value + '}';
	}

	@Override
	public int compareTo(Object object) {
		// An argument that is not an HttpPostParam throws ClassCastException here.
		HttpPostParam item = (HttpPostParam) object;
		int result = this.name.compareTo(item.name);
		if (result == 0) {
			result = this.value.compareTo(item.value);
		}
		return result;
	}
}
