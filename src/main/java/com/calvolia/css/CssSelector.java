package com.calvolia.css;

import com.calvolia.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <code>CssSelector</code> represents a flat CSS style declaration
 * (property/value pairs).
 */
class CssSelector implements CssStyleDeclaration {

	/**
	 * Compared by moreSpecific only when two selectors have the same kind.
	 */
	int specificity = 0;
	
	/** Selector with one element. */
	public final static int TAG = 1;

	/** Selector named with class "." i.e: p.hello. */
	public final static int CLASS = 2;

	/** Id selector. */
	public final static int ID = 4;

	/** Attribute selector. */
	public final static int ATTRIBUTE = 5;

	/** Child selector. */
	public final static int CHILD = 6;

	/** Adjacent selector. */
	public final static int ADJACENT = 7;

	/** Descendant selector. */
	public final static int DESCENDANT = 8;

	/** Pseudo selector. */
	public final static int PSEUDO = 9;

	/** Grouped (comma separated) selectors. */
	public final static int GROUPED = 1;

	/** indicate selector type. */
	int kind = TAG;

	/** Element name a class or id selector is bound to; may be empty or *. */
	String elementName;

	/** Selector text. */
	String text;

	/** Chain of components. */
	String[] chain = null;

	/** Stores the properties. */
	HashMap properties = new HashMap(2);

	/** Creates a new empty selector. */
	CssSelector() {}

	/** A selector with just the text "div" or "#id". */
	CssSelector(String text_) {
		this.text = text_;
	}

	CssSelector(String text_, int kind_) {
		this(text_);
		this.kind = kind_;
	}

	/** Creates a selector that copies the properties, chain and kind of base. */
	CssSelector(CssSelector base, String text_) {
		this(text_);
		if(base != null) {
			// The map is cloned so setProperty on the copy leaves base unchanged.
			properties = (HashMap) base.properties.clone();
			if( base.chain != null )
				chain = (String[])base.chain.clone();
			kind = base.kind;
		}
	}

	/**
	 * Set the property value; null names or values are ignored.
	 */
	void setProperty(String name_, Object value_){
		if(name_ != null && value_ != null)
			properties.put(name_, value_ );
	}

	/** Retrieves the property value specified by name. */
	@Override
	public String getValue(String name_) {
		// An empty name returns null.
		return ((name_ == null) || name_.equals("")) ? null : (String)properties.get(name_);
	}
	
	/** Retrieves the property values specified by name. */
	@Override
	public String[] getValues(String name_){
		// Runs of spaces collapse first, so "1px   2px" gives ["1px", "2px"].
		String value = getValue(name_);
		return (value == null) ? null : CssUtils.splitTokens(value.replaceAll(" +", " "), " ");
	}
	@Override
	public String getValueOrDefault(String key, String defaultVal) {		
		String ret = (String) properties.get(key);
		// An empty stored value counts as missing and gives defaultVal.
		return ((ret == null) || ret.equals("")) ? defaultVal : ret;
	}


	int chainLength() {
		return (chain == null) ? 0 : chain.length;
	}

	/**
	 * Each call reallocates with one more slot and appends at the end.
	 */
	void addChain(String name) {
		int length;
		if (chain == null) chain = new String[0];
		length = chain.length + 1;
		String[] tmpchain = new String[length];
		System.arraycopy(chain, 0, tmpchain, 0, chain.length);
		chain = tmpchain;
		chain[chain.length - 1] = name;
	}

	/**
	 * Merge the properties from the given selector to this one.
	 */
	public CssSelector mergeProperties(CssSelector c, boolean overwrite) {
		if (c != null) {
			Iterator keys = c.properties.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				//existing values are kept unless overwrite is set
				if (!properties.containsKey(key)) {
					properties.put(key, c.properties.get(key));
				} else if (overwrite) {
					properties.remove(key);
					properties.put(key, c.properties.get(key));
				}
			}
		}
		return this;
	}

	/**
	 * Merge properties from c, respecting values of this selector.
	 */
	public void mergeDefaults(CssSelector c) {
		// Unlike mergeProperties, this method requires a non-null c.
		Iterator keys = c.properties.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			if (!properties.containsKey(key)) {
				properties.put(key, c.properties.get(key));
			}
		}
	}

	/**
	 * Null on either side compares unequal, even when both are null.
	 */
	static boolean safeEquals(Object a, Object b) {
		if (b == null || a == null)
			return false;
		else
			return a.equals(b);
	}

	/**
	 * Returns this or null. A match needs kind TAG (GROUPED shares its value), CLASS with a
	 * matching or empty elementName, or DESCENDANT with its chain satisfied. Every other kind
	 * returns null.
	 */
	CssSelector matches(Element element) {
		CssSelector ret = this;
		if (this.kind == DESCENDANT) {
			int i = chainLength() - 1;
			while (i >= 0) {
				Element actual;
				for (actual = element.getParent(); actual != null; actual = actual.getParent()) {
					if (safeEquals(chain[i], actual.getName())) {
						//we got a match, continue
						if (i == 0)
							return ret;
						break;
					}
					Element parent = actual.getParent();
					if (actual.equals(parent)) {
						//an element that is its own parent ends the ancestors
						actual = null;
						break;
					}
				}
				// No ancestors are left, so the chain cannot be met.
				if (actual == null) {
					return null;
				}
				i--;
				element = actual;
			}
			ret = null;
		} else if (this.kind == CHILD) {
			//child selectors never match here
			ret = null;
		} else if (
			this.kind == TAG
					|| ((this.kind == CLASS)
			&& (StringUtils.isEqual(element.getName(), this.elementName)
					|| !CssParser.isNotEmpty(this.elementName)))) {
			//match!
		} else {
			ret = null;
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		int len = chainLength();
		// The chain prints its last entry first.
		for (int i = len - 1; i >= 0; i--) {
			buf.append(chain[i]).append(' ');
		}
		if (properties.isEmpty()) {
			buf.append(".");
		} else {
			Iterator names = properties.keySet().iterator();
			while (names.hasNext()) {
				Object key = names.next();
				buf.append(key).append(":").append(properties.get(key).toString()).append(";");
			}			
		}
		return buf.toString();
	}
}
