package com.calvolia.css;

import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * <code>CssParser</code> parses CSS text into <code>CssSelector</code> entries
 * and returns computed styles for <code>Element</code> instances.
 */
public class CssParser extends CssTokenizer {

	/** True after <code>parse()</code> has been called successfully. */
	private boolean parsed;

	/** Selectors registered by name (type, id, class, pseudo and grouped selectors). */
	private ArrayList selectors;

	/** Names corresponding to the selectors list entries. */
	private ArrayList selectorNames;

	/** Attribute selectors. */
	private ArrayList tagSelectors;

	/** Names corresponding to the tagSelectors list entries. */
	private ArrayList tagNames;

	/** Descendant-combinator selectors (e.g. "div p"). */
	private ArrayList descendantSelectors;

	/** Child-combinator selectors (e.g. "div > p"). */
	private ArrayList childSelectors;

	/** Adjacent-sibling selectors (e.g. "div + p"). */
	private ArrayList adjacentSelectors;

	/** Stack of positions used by combinator parsing. */
	int[] positions;

	/** Number of entries in the positions stack. */
	int positionCount;

	/** Creates a new empty CSS parser. */
	CssParser() {
		this.parsed = false;
		this.selectors = new ArrayList();
		this.selectorNames = new ArrayList();
		this.tagSelectors = new ArrayList();
		this.tagNames = new ArrayList();
		// The combinator lists stay null until parse() creates them. getStyle only touches them
		// after checking parsed.
		this.descendantSelectors = null;
		this.childSelectors = null;
		this.adjacentSelectors = null;
		// Grown by doubling in pushPosition.
		this.positions = new int[5];
		this.positionCount = 0;
	}

	/**
	 * Gathers the style of an element in this styleSheet.
	 */
	CssStyleDeclaration getStyle(Element element) {
		CssSelector ret = null;
		// The result is null until a parse has run. Afterwards it is never null, though it is
		// empty for an element without a name.
		if(!this.parsed)
			return ret;
		ret = new CssSelector();
		String name = element.getName();
		if (name == null)
			return ret;
		// Attribute selectors are keyed by element name, and moreSpecific picks between that
		// result and the universal selector.
		CssSelector tag = matchSelectors(tagNames, tagSelectors, name, null, element);
		CssSelector any = findSelector("*", null);
		if (tag != null) {
			if (any != null)
				tag = moreSpecific(tag, any);
		} else {
			tag = any;
		}
		if (tag != null)
			ret.mergeProperties(tag.matches(element), true);
		CssSelector dc = null;
		CssSelector bc = null;
		//child selectors: the longest chain (starting from the universal selector)
		//is used only if the last entry matched
		CssSelector chain = any;
		CssSelector last = null;
		// Each entry is a pair {selectors, names}. Only the outcome for the last list is merged,
		// because a failed match in a later list clears any earlier one.
		int k = childSelectors.size();
		for (int i = 0; i < k; i++) {
			ArrayList[] nodes = (ArrayList[])childSelectors.get(i);
			dc = findSelectorIn(nodes, name);
			if (dc == null) {
				last = null;
				break;
			}
			bc = dc.matches(element);
			if (bc != null) {
				// The >= lets a later list with an equally long chain replace the earlier one.
				if (chain == null || bc.chainLength() >= chain.chainLength())
					chain = bc;
				last = chain;
			} else {
				last = null;
			}
		}
		ret.mergeProperties(last, false);
		//descendant selectors: the longest matching chain
		chain = null;
		k = descendantSelectors.size();
		for (int i = 0; i < k; i++) {
			ArrayList[] nodes = (ArrayList[])descendantSelectors.get(i);
			dc = findSelectorIn(nodes, name);
			// Unlike the child and adjacent lists, a list that does not match here keeps the best
			// chain found so far.
			if (dc == null)
				break;
			bc = dc.matches(element);
			if (bc != null) {
				if (chain == null || bc.chainLength() >= chain.chainLength())
					chain = bc;
			}
		}
		ret.mergeProperties(chain, false);
		//adjacent selectors: the longest chain, used only if the last entry matched
		chain = null;
		last = null;
		k = adjacentSelectors.size();
		for (int i = 0; i < k; i++) {
			ArrayList[] nodes = (ArrayList[])adjacentSelectors.get(i);
			dc = findSelectorIn(nodes, name);
			if (dc == null) {
				last = null;
				break;
			}
			bc = dc.matches(element);
			if (bc != null) {
				if (chain == null || bc.chainLength() >= chain.chainLength())
					chain = bc;
				last = chain;
			} else {
				last = null;
			}
		}
		ret.mergeProperties(last, false);
		// Only a selector registered as ID counts. Another kind sharing the id text is dropped.
		any = findSelector(element.getId(), null);
		if (any != null && any.kind == CssSelector.ID) {
			if (false) {
				any = ((CssSelector)null).mergeProperties(any, false);
			}
		} else {
			any = null;
		}
		ret.mergeProperties(any, false);
		String clzName = element.getClassName();
		if(clzName != null){
			// Repeated spaces give empty tokens, which find nothing because matchSelectors returns
			// null for an empty name.
			String[] arr= clzName.trim().split(" ");

			for (int i1 = 0; i1 < arr.length; i1++) {
				// Passing the element name excludes class selectors bound to a different element.
				any = findSelector(arr[i1], name);
				if (any != null && any.kind == CssSelector.CLASS) {
					bc = any.matches(element);
					// With overwrite set, later class names in the attribute beat earlier ones and
					// beat every earlier step.
					ret.mergeProperties(bc, true);
				}
			}
		}
		// The selector registered under the element name itself only fills properties not yet set.
		any = findSelector(name, null);
		if (any != null) {
			if (false) {
				any = any.mergeProperties(null, true);
			}
		}
		ret.mergeProperties(any, false);
		return ret;
	}

	/**
	 * Find a CSS Selector that's not classed.
	 *
	 */
	CssSelector findSelector(String name) {
		if( this.parsed)
			return findSelector(name, null);
		else
			return null;
	}
	/**
	 * Find actual selector
	 */
	CssSelector findSelector(String name, String elementName) {
		if (!parsed)
			return null;
		return matchSelectors(selectorNames, selectors, name, elementName, null);
	}

	/**
	 * Find an inner selector
	 */
	CssSelector findSelectorIn(ArrayList[] selector, String name) {
		CssSelector ret = null;
		if (isNotEmpty(name)) {
			// Index 0 holds the selectors and index 1 their names, kept aligned by addEntry.
			ret = matchSelectors(selector[1], selector[0], name, null, null);
		}
		return ret;
	}

	/**
	 * Match all selectors in the list and combine them. Given an element, an attribute selector
	 * counts only when the element meets its conditions.
	 */
	CssSelector matchSelectors(
			ArrayList names,
			ArrayList selectors,
			String name,
			String elem,
			Element element) {
		CssSelector ret = null;
		// The result is null for an empty name. Otherwise it is a non-null selector even when no
		// entry matches, with kind left at TAG.
		if (isNotEmpty(name)) {
			ret = new CssSelector();
			for (int i = 0, k = names.size(); i < k; i++) {
				// Every entry with a matching name is merged in list order, so a later duplicate
				// overrides an earlier one.
				if (StringUtils.isEqual(name, (String)names.get(i))) {
					CssSelector sel = (CssSelector)selectors.get(i);
					ret.kind = sel.kind;
					if (sel.kind == CssSelector.ATTRIBUTE) {
						//attribute selectors that the element meets take over the properties gathered
						//so far, in a copy that keeps the registered selector as parsed
						if (element == null || sel.matches(element) != null)
							ret = new CssAttributeSelector(sel.text, sel.kind).mergeProperties(sel, true).mergeProperties(ret, false);
					} else {
						if (sel.kind != CssSelector.CLASS) {
							ret.mergeProperties(sel, true);
							// The chain is copied so the result never shares its array with the
							// registered selector.
							ret.chain =
									sel.chain == null ? null : (String[])sel.chain.clone();
						} else {
							//class selectors bound to an element name apply only to that element
							if (sel.elementName.equals("")
									|| sel.elementName.equals("*")) {
								ret.mergeProperties(sel, true);
							} else if (
									StringUtils.isEqual( sel.elementName, elem)) {
								ret.mergeProperties(sel, true);
							}
						}
					}
				}
			}
		}
		return ret;
	}
	private void addEntry(
		ArrayList selectors,
		ArrayList names,
		String name,
		CssSelector sel) {
			// Both lists must grow together so an index in one names the entry in the other.
			selectors.add(sel);
			names.add(name);
		}
		
	CssSelector moreSpecific(CssSelector a, CssSelector b) {
		CssSelector ret = a;
		// A higher kind wins outright. With equal kinds the higher specificity wins, and a tie
		// goes to b. For example, TAG (1) against ATTRIBUTE (5) returns b.
		if (a.kind <= b.kind) {
			if (a.kind < b.kind) {
				ret = b;
			} else if (a.specificity <= b.specificity) {
				ret = b;
			} else {
				ret = a;
			}
		} else {
			ret = a;
		}
		return ret;
	}
	/**
	 * Parses CSS text into this style sheet.
	 */
    synchronized void parse(String cssText) throws CssParseException{       	
    	// Empty text leaves the parser untouched. The combinator lists are replaced on every
    	// parse, while named and attribute selectors accumulate. parsed is set before parsing, so
    	// rules read before an exception remain usable.
    	if( isNotEmpty(cssText) ){
    		parsed = true;
    		descendantSelectors = new ArrayList(1);
    		childSelectors = new ArrayList(1); 
    		adjacentSelectors =new ArrayList(1);
    		setInput(cssText);
    		parseRules();
    		// The source text is dropped once parsing ends.
    		source = null;
    	}
    }
    	
	private void setInput(String cssStr_) {
		source = cssStr_;
		length = source.length();
		tokenStart = 0;
		position = 0;
		line = 0;
		current = (position < length) ? source.charAt(position) : CssTokenizer.EOF;
	}    	
	/**
	 * Parses a declaration block given without selector and braces.
	 * @param attrStyleProp_ String
	 * @return CssStyleDeclaration
	 */
	CssStyleDeclaration parseDeclarations(String attrStyleProp_) throws CssParseException {
		CssSelector ret = null ;
		if( isNotEmpty( attrStyleProp_) ){
			ret = new CssSelector();
			setInput(attrStyleProp_);
			// parseDeclarationBlock requires current to be '{', so the opening brace is implied.
			current = CssTokenizer.LBRACE;
			parseDeclarationBlock(ret);
		}
		return ret;
	}
	
	/**
	 * Parse CSS rules; '*' and spaces are skipped.
	 *
	 */
	void parseRules() throws CssParseException {
		while (!atEnd()) {
			// Other characters just extend the current token. Each case fires on the character
			// that ends a selector, for example '{' after "div".
			switch (current) {
				case CssTokenizer.LBRACE ://declaration block of a type selector
					parseTypeSelector();
					break;
				case CssTokenizer.COMMA ://grouped selectors
					parseComma();
					break;
				case CssTokenizer.ID ://id selector
					parseId();
					break;
				case CssTokenizer.LBRACKET ://attribute
					parseAttribute();
					break;
				case CssTokenizer.GT ://child
					parseChild();
					break;
				case CssTokenizer.ADD ://adjacent
					parseAdjacent();
					break;
				case CssTokenizer.DOT ://class selector
					parseClass();
					break;
				case CssTokenizer.COLON ://pseudo selector
					parsePseudo();
					break;
			}
			// Steps past the character that ended the rule.
			advanceSkippingComments();
		}
	}
	
	private void registerSelector(String text_, CssSelector selector_){
		addEntry(selectors, selectorNames, text_, selector_);
	}

	private boolean hasName(ArrayList[] al, String name) {
		return al[1].contains(name);
	}
	//
	//Parse selectors
	//
	void parseTypeSelector() throws CssParseException {
		int selectorStart = tokenStart;
		String name = readSlice(tokenStart, position);
		// A space inside the name, as in "div p", makes this a descendant selector. position is
		// reset to the first space so parseCombinator treats it as the first delimiter.
		if (name.indexOf(CssTokenizer.SPACE) > 0) {
			tokenStart = selectorStart;
			position = source.indexOf(CssTokenizer.SPACE, tokenStart);
			parseDescendant();
		} else {
			CssSelector selector = new CssSelector(name);
			parseDeclarationBlock(selector);
			registerSelector(name,selector);
		}
	}
	
	void parseComma() throws CssParseException {
		parseCombinator(CssSelector.GROUPED, CssTokenizer.COMMA);
	}
    
	void parseClass() throws CssParseException {
		parseNamedSelector(CssSelector.CLASS);
	}
    
	void parseId() throws CssParseException {
		parseNamedSelector(CssSelector.ID);
	}
	void parseDescendant() throws CssParseException {
		parseCombinator(CssSelector.DESCENDANT, CssTokenizer.SPACE);
	}
    
	void parseChild() throws CssParseException {
		parseCombinator(CssSelector.CHILD, CssTokenizer.GT);
	}
	void parseAdjacent() throws CssParseException {
		parseCombinator(CssSelector.ADJACENT, CssTokenizer.ADD);
	}    

    /**
     * Parses a pseudo selector.
     */
	void parsePseudo() throws CssParseException {
		while ((!atEnd()) && (current != CssTokenizer.LBRACE)) {
			advanceSkippingComments();
		}
		//colons become hyphens in the registered name
		String elementName = readSlice(tokenStart, position).replace(CssTokenizer.COLON, CssTokenizer.HYPHEN);
		//spaces are collapsed into hyphens as well
		int x = elementName.indexOf(CssTokenizer.SPACE);
		// readSlice trims, so a space is never at index 0 and x > 0 holds while spaces remain.
		while (x > 0) {
			String left = elementName.substring(0, x);
			String right = elementName.substring(x + 1).trim();
			if (right.length() > 0) {
				elementName = left + CssTokenizer.HYPHEN + right;
			} else {
				elementName = left;
			}
			x = elementName.indexOf(CssTokenizer.SPACE);
		}
		CssSelector selector = new CssSelector(elementName,CssSelector.PSEUDO);
		parseDeclarationBlock(selector);
		registerSelector(elementName,selector);
	}

	/**
	 * Parses an attribute selector such as <code>input[type="text"]</code>.
	 *
	 */
	void parseAttribute() throws CssParseException {
		String name = readSlice(tokenStart, position);
		// Steps back so the loop reads '[' again and starts the attribute name after it.
		rewind(1);
		CssAttributeSelector ret = new CssAttributeSelector(name, CssSelector.ATTRIBUTE);
		boolean inText = false;
		AttributeCondition cond = null;
		while (!atEnd()) {
			advanceSkippingComments();
			if (inText) {
				if ((current == CssTokenizer.DQ) || (current == CssTokenizer.SQ)) {
					// A quoted value with no operator before it is dropped.
					if (cond != null) {
						cond.value = readSlice(tokenStart, position);
						ret.addCondition(cond);
						cond = null;
					}
					inText = false;
				}
			} else if (current == CssTokenizer.EQ) {
				// For ^=, $=, *=, ~= and |= the operator character has already created the
				// condition with its type, so the '=' keeps it.
				if (cond == null) {
					cond = new AttributeCondition();
					cond.name = readSlice(tokenStart, position);
					cond.type = 2; //[name=value]
				} else {
					endToken();
				}
			} else if ((current == CssTokenizer.DQ) || (current == CssTokenizer.SQ)) {
				// Moves the token start past the opening quote.
				endToken();
				inText = true;
			} else if (current == CssTokenizer.OR) {
				cond = new AttributeCondition();
				cond.name = readSlice(tokenStart, position);
				cond.type = 7; //[name|=value]
			} else if (current == CssTokenizer.STAR) {
				cond = new AttributeCondition();
				cond.name = readSlice(tokenStart, position);
				cond.type = 6; //[name*=value]
			} else if (current == CssTokenizer.CARET) {
				cond = new AttributeCondition();
				cond.name = readSlice(tokenStart, position);
				cond.type = 4; //[name^=value]
			} else if (current == CssTokenizer.DOLLAR) {
				cond = new AttributeCondition();
				cond.name = readSlice(tokenStart, position);
				cond.type = 5; //[name$=value]
			} else if (current == CssTokenizer.TILDE) {
				cond = new AttributeCondition();
				cond.name = readSlice(tokenStart, position);
				cond.type = 3; //[name~=value]
			} else if (current == CssTokenizer.LBRACKET) {
				endToken();
			} else if (current == CssTokenizer.RBRACKET) {
				if (tokenStart != (position + 1)) {
					//[name]
					String attrName = readSlice(tokenStart, position);
					if (isNotEmpty(attrName)) {
						if (cond == null) {
							cond = new AttributeCondition();
							cond.name = attrName;
						}
						cond.value = attrName;
						ret.addCondition(cond);
						cond = null;
					}
				}
			} else if (current == CssTokenizer.LBRACE) {
				break;
			}
		}
		endToken();
		parseDeclarationBlock(ret);
		// Stored under the text before '[', for example "input" for input[type="text"], which
		// getStyle looks up by element name.
		addEntry(tagSelectors, tagNames, name, ret);
	}

	void parseNamedSelector(int kind) throws CssParseException {
		//a named selector is 'element.name' (or *.name)
		//at this point current has the delimiter (either # or .)
		String element = readSlice(tokenStart, position);
		endToken();
		while (!atEnd() && current != CssTokenizer.LBRACE) {
			advanceSkippingComments();
		}
		String name = readSlice(tokenStart, position);
		CssSelector selector = new CssSelector(name,kind);
		selector.elementName = element;
		parseDeclarationBlock(selector);
		// Registered under the bare name. The element binding is checked when matching.
		registerSelector(name,selector);
	}

	void parseCombinator(final int kind, final char delimiter)throws CssParseException {
 		// positions collects the offset of each delimiter and then of '{', marking where each
 		// component ends.
 		pushPosition(position);
		while (!atEnd()) {
			advanceSkippingComments();
			if (current == delimiter)
				pushPosition(position);
			if (current == CssTokenizer.LBRACE) {
				//the last one (for instance: div #name p #id1 #id2 {..} )
				while (delimiter == CssTokenizer.SPACE && positionCount > 1
						&& source.substring(positions[positionCount - 1] + 1, position).trim().length() == 0)
					positionCount--;
				pushPosition(position);
				break;
			}
		}
		int tmpStart = tokenStart;
		String name = readSlice(tokenStart, positions[0]);
		endToken();
		CssSelector selector = new CssSelector(name,kind);
		// The declarations are read once and copied into every component by the CssSelector(base,
		// text) constructor.
		parseDeclarationBlock(selector);
		//now adjust tokenStart and register further actual selectors.
		int base = tokenStart;
		tokenStart = tmpStart;
		ArrayList[] selias = null;
		ArrayList iDsall = null;
		// readSlice moves tokenStart past each end offset, so each pass reads the next component.
		// For example, "div > p {...}" appends "div" to the chain and then stores "p" carrying
		// chain ["div"]. "h1, h2 {...}" registers both names with the same properties.
		for (int i = 0; i < positionCount; i++) {
			String nameSelector = readSlice(tokenStart, positions[i]);
			if (isNotEmpty(nameSelector)) {
				CssSelector combinatorSelector = new CssSelector(selector,nameSelector);
				if(kind  == CssSelector.GROUPED) 
					registerSelector(nameSelector, combinatorSelector);
				else if (i == positionCount - 1) {
					if (kind == CssSelector.DESCENDANT) {
						iDsall = descendantSelectors;
					} else if (kind == CssSelector.ADJACENT) {
						iDsall = adjacentSelectors;
					} else if (kind == CssSelector.CHILD) {
						iDsall = childSelectors;
					}
					// The selector joins every existing list that lacks the name. A new list is
					// opened only when there is none or the last list already has the name.
					for (int j = 0; j < iDsall.size(); j++) {
						selias = (ArrayList[])iDsall.get(j);
						if (hasName(selias, nameSelector)) {
							//duplicate
							selias = null;
							continue;
						}
						addEntry(selias[0], selias[1], nameSelector, combinatorSelector);
					}
					if (selias == null) {
						selias =
						new ArrayList[] {
							new ArrayList(), new ArrayList()};
						addEntry(
							selias[0], selias[1], nameSelector, combinatorSelector);
						iDsall.add(selias);
						selias = null;
					}
				} else
					selector.addChain(nameSelector);
			}
			positions[i] = 0 ; //clear the used slot
		}
		// Parsing continues after the declaration block, with the position stack emptied for the
		// next rule.
		tokenStart = base;
		positionCount = 0;		
	}
	void parseDeclarationBlock(CssSelector style) throws CssParseException {
		// Callers must leave current on the '{'.
		if (current != CssTokenizer.LBRACE)
			throw new CssParseException(style.text + " begin expect with '{' ");
		StringBuffer strbuf = new StringBuffer();	
		StringBuffer bgImage = new StringBuffer();
		int start = 0;
		boolean inBackgroundImage = false;
		while (!atEnd()) {
			advanceSkippingComments();
			// The first ':' ends the name. The flag keeps later colons, as in "url(http:...)",
			// from starting a new name until a ';' or line break.
			if (current == CssTokenizer.COLON && !inBackgroundImage) {
				strbuf.delete(0, strbuf.length());
				pendingName = readSlice(tokenStart, position);
				start = position + 1;
				inBackgroundImage = true;
			}else if(current == CssTokenizer.LEFTBRACKET){
				// For example, "background: url(a.png);" sets "background-url" to "a.png" here
				// and, at the ';', sets "background" to "url(a.png)".
				strbuf.append(pendingName).append(CssTokenizer.HYPHEN);
				strbuf.append(source.substring(start, position).trim());
				start = position + 1;
				continue;
			}else if(current == CssTokenizer.RIGHTBRACKET){
				bgImage.append(source.substring(start, position).trim());
				start = position + 1;
				style.setProperty(strbuf.toString(),bgImage.toString());
				strbuf.delete(0, strbuf.length());
				bgImage.delete(0, bgImage.length());
				continue;
			}else if (current == CssTokenizer.SEMICOLON || (atNewline() && tokenStart < position)) {
				//without a ';' the value ends at a line break
				pendingValue = readSlice(tokenStart, position);
				style.setProperty(pendingName, pendingValue);
				pendingName = null;
				pendingValue = null;
				inBackgroundImage = false; 
			} else if (current == CssTokenizer.RBRACE) {
				pendingValue = readSlice(tokenStart, position);
				if (isNotEmpty(pendingValue) && isNotEmpty(pendingName)){
					style.setProperty(pendingName, pendingValue);
				}
				break;
			} else if(current == CssTokenizer.LBRACE) { //error recovery: keep the text up to the next space, ignore the rest
				int next = source.indexOf(CssTokenizer.SPACE, tokenStart);
				if (next < 0)
					next = position;
				if (next < position) {
					pendingValue = readSlice(tokenStart, next);
					if (isNotEmpty(pendingValue) && isNotEmpty(pendingName)){
						style.setProperty(pendingName, pendingValue);
					}
				}
				//re-adjust to the start
				position = Math.min(position, next);
				endToken();
				break;
			}
		} //while
		// A declaration left open at the end of the input is still stored.
		if( pendingName != null && position >= tokenStart ) {
			pendingValue = readSlice(tokenStart,position);
			style.setProperty(pendingName, pendingValue);
			pendingName = null;
			pendingValue = null;
		}
	}
	
	void pushPosition(int newPosition) {
		// Capacity doubles: 5, 10, 20 and so on.
		if (positionCount >= positions.length) {
			//double the size
			int[] tmp = new int[positions.length << 1];
			System.arraycopy(positions, 0, tmp, 0, positions.length);
			positions = tmp;
		}
		positions[positionCount++] = newPosition;
	}    
}
