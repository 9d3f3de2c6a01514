package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;

import java.util.Vector;

/**
 * Vertical list of ExpandableItem rows stacked by content height. Children are walked from
 * firstChild (the oldest row, at the top) through prevSibling, so firstChild is always visited first.
 */
public class SlideListContainer extends LcdContainer implements ContentProvider {
	/**
	 * Static, so every list shares one setting; setMirrored and attachItem read and write this
	 * same flag.
	 */
	public static boolean mirrored = false;
	// Multi selection state
	public boolean multiSelect = false;
	public boolean flagged = false;
	// Spacing between items
	public int spacing = 1;
	public boolean interactive = true;
	
	public boolean autoSpacing = true;
	public ExpandableItem slidingItem;
	
	private boolean acceptingInput = true;
	
	public boolean isAcceptingInput() {
		return acceptingInput;
	}

	public void setAcceptingInput(boolean acceptingInput) {
		this.acceptingInput = acceptingInput;
	}

	public SlideListContainer(int width) {
		super(width);
	}
	
	/**
	 * The item must be an ExpandableItem or the casts below throw. Example: content height 100,
	 * outer height 40, spacing 1 gives content height 141 and item Y 141 - 40 + 1 = 102.
	 */
	public int attachItem(Object owner,Component item) {
		// use height of container to calculate new position
    	int calcPosition = getContentHeight() + item.getOuterHeight() + spacing;
    	setContentHeight(calcPosition);
    	
    	// fix item position
    	calcPosition = getContentHeight() - item.getOuterHeight() + spacing;
    	item.setPositionY(calcPosition);
    	if(mirrored) {
	    	((ExpandableItem)item).mirrorLayout();
	    	((ExpandableItem)item).mirrored = true;
    	} else {
	    	((ExpandableItem)item).restoreLayout();
	    	((ExpandableItem)item).mirrored = false;
    	}
    	((ExpandableItem)item).flagged = flagged;
    	
    	return super.addChild(item) ? 1 : 0;
	}
	public synchronized void slideOutItem(ExpandableItem item) {
		animateSlideOut(item,true);
	}
	/**
	 * The item also leaves the elements vector, so dispose no longer reaches it.
	 */
	@Override
	public boolean removeChild(Component item) {
		
		children.remove(item);
		
		return super.removeChild(item);
	}
	
	/**
	 * Does nothing unless item is a child. The slide runs on a new thread and the caller returns
	 * at once; slidingItem marks the sliding row until it is removed.
	 */
	public synchronized void animateSlideOut(final ExpandableItem item,final boolean animate) {
		if(containsItem(item) == true) {
			slidingItem = item;
			new Thread() {
				@Override
				public void run() {					
					// With animate true, the item can refuse to slide out.
					if(animate && !item.canSlideOut()) {
						return;
					}
					if(slidingItem == null){
						return;
					}
					ExpandableItem slidingItem = item;
		            // Starting Y. The slide ends when the previous sibling's Y falls to this value
		            // or, with no previous sibling, when the item has risen by slideDistance.
		            int itemY = (mirrored) ? slidingItem.getPositionY() : slidingItem.getPositionY();
		            // distance the item travels before it is removed
		            int slideDistance = slidingItem.getOuterHeight() / 7 * 2;
		            int stepY = Math.max(1, slideDistance / 7);
					
					if(slidingItem == null)return;
		            
		            Component comp = null;
		            
		            // Each frame moves every later sibling up by stepY, or the item itself when
		            // it has none. It also shrinks the item and the container's layout height by
		            // stepY and shifts the item left by five steps.
		            while (slidingItem != null && slidingItem.getOuterHeight() >= 0) {
			                try {
			                    if (slidingItem.prevSibling != null) {
			                        comp = slidingItem.prevSibling;
			                        while (comp != null) {
			                        	comp.setPositionY(comp.getPositionY() - stepY);
				                        comp = comp.prevSibling;
			                        }
			                    } else {
			                        slidingItem.setPositionY(slidingItem.getPositionY() - stepY);
			                    }
			                    slidingItem.setOuterHeight(slidingItem.getOuterHeight() - stepY);
								slidingItem.setPositionX(slidingItem.getPositionX() - stepY*5);
			                    slidingItem.container.setContentHeight(slidingItem.container.getLayoutHeight() - stepY);                   
	
			                    // Both exits remove the item, clear slidingItem, refresh the
			                    // current page and end the thread.
			                    if (slidingItem.prevSibling != null) {
			                    	if(slidingItem.prevSibling.getPositionY() <= itemY) {
			                    		slidingItem.prevSibling.setPositionY(itemY);
			                    		// remove item from content
			                    		removeChild(slidingItem);
			                    		if (SlideListContainer.this.slidingItem == item) SlideListContainer.this.slidingItem = null;
			                    		ViewLock.relayout((CachedPage) UiManager.getCurrentFrame());
			                    		TouchGuard.repaint();
			                    		return;
			                    	}
			                    } else if (slidingItem.getPositionY() <= itemY - slideDistance) {
			                    	// remove item from content
			                    	removeChild(slidingItem);
			                    	if (SlideListContainer.this.slidingItem == item) SlideListContainer.this.slidingItem = null;
			                    	ViewLock.relayout((CachedPage) UiManager.getCurrentFrame());
			                    	TouchGuard.repaint();
			                    	return;
			                    }
		                   
			                    Thread.sleep(1);		
			                    TouchGuard.repaint();
			                    
			                } catch (Throwable t) {
			                    // Any failure stops the animation and leaves the item in the list,
			                    // part way through the slide.
			                    MscLogger.logException(t);
			                    t.printStackTrace();
			                    return;
			                }
		            }		            
				}
			}.start();
			// Decremented on the calling thread right after start, not when the slide ends; a row
			// that refuses to slide out stays counted.
			if (!animate || item.canSlideOut()) childCount--;
		}
	}
	
	private boolean containsItem(ExpandableItem item) {
		Component ptr = firstChild; // the chain runs from firstChild through prevSibling
		boolean found = false;
		while(ptr != null) {
			if(ptr.equals(item)) {
				found = true;
			}
			ptr = ptr.prevSibling;
		}
		return found;
	}
	
	/**
	 * Every child is cast to ExpandableItem. Items are collected from firstChild to lastChild and
	 * need both checked and multiSelect.
	 */
	public Vector getSelectedItems() {
		Vector items = new Vector();		
		Component ptr = firstChild;
		while(ptr != null) {
			if(((ExpandableItem)ptr).isChecked() && ((ExpandableItem)ptr).multiSelect) {
				items.addElement(ptr);
			}
			ptr = ptr.prevSibling;
		}
		return items;
	}

	/** The list's data rows (its ExpandableItem children), in the order getSelectedItems walks. */
	public Vector getDataItems() {
		Vector items = new Vector();
		for (Component ptr = firstChild; ptr != null; ptr = ptr.prevSibling) {
			if (ptr instanceof ExpandableItem) {
				items.addElement(ptr);
			}
		}
		return items;
	}
	
	@Override
	public void onPointerPressed(int x, int y) {
		// While a row is slid open, a press outside both its hit area and its action hit area only
		// collapses it and is not passed on.
		ExpandableItem slidingItem = this.slidingItem;
		if(slidingItem != null) {
		if( !ComponentBuilder.isWithinBounds(getPositionX()+x,y - slidingItem.getPositionY(),slidingItem.hitArea) && !ComponentBuilder.isWithinBounds(getPositionX()+x,y + getPositionY(),slidingItem.actionHitArea)) {
			slidingItem.collapse();
			slidingItem.resetSlide();
			return;
		} else {
			super.onPointerPressed(x,y);
		}
		} else {
			super.onPointerPressed(x,y);
		}
	}
	
	@Override
	public boolean[] handlePointer(int x, int y) {
		return super.handlePointer(x,y);
	}
	@Override
	public void onPointerReleased(int x, int y) {
		// A release outside both areas of the slid row is swallowed, without collapsing it.
		ExpandableItem slidingItem = this.slidingItem;
		if(slidingItem != null) {
		if( !ComponentBuilder.isWithinBounds(getPositionX()+x,y - slidingItem.getPositionY(),slidingItem.hitArea) && !ComponentBuilder.isWithinBounds(getPositionX()+x,y + getPositionY(),slidingItem.actionHitArea)) {
			return;
		} else {
			super.onPointerReleased(x,y);
		}
		} else {
			super.onPointerReleased(x,y);
		}
	}
	
	/**
	 * Get the values of the selected items, delimited by ';'
	 * @return the delimited string, or null when not in multi selection mode
	 */
	@Override
	public Object getValue() {		
		// Example: checked values "a", "" and "b" give "a;b". With nothing selected the result is
		// the empty string, not null.
		if(multiSelect) {
			StringBuffer outStrItems = new StringBuffer();
			Object obj;
			Vector items = getSelectedItems();		
			if(items != null) {
				int count = items.size();
				for(int i=0;i<count;i++) {
					obj = items.elementAt(i);			
					if(obj instanceof ExpandableItem) {
						ExpandableItem item = ((ExpandableItem)obj);
						if(item.value != null && !"".equals(item.value)) {
							outStrItems.append(item.value).append(";");
						}
					}
				}
			}
			if(outStrItems.length() > 0) {
				// delete last char
				outStrItems = outStrItems.deleteCharAt(outStrItems.length()-1);
			}
			return outStrItems.toString();
		} else {
			// not in multi selection mode
			return null;
		}
	}

	/** Neither text nor file: a list that is not multi-select (null value) submits nothing. */
	public String getTypeName() {
		return null;
	}

	/** Reset: each row takes back the check mark of its checked attribute (kept as its data). */
	public void restoreText() {
		for (Component ptr = firstChild; ptr != null; ptr = ptr.prevSibling) {
			if (ptr instanceof ExpandableItem) {
				((ExpandableItem) ptr).setChecked(com.calvolia.adapter.PlatformUtil2.parseBool(String.valueOf(ptr.getData()), false));
			}
		}
	}
	
	@Override
	public void dispose() {
		// dispose subcomponents
		if(lastChild != null) {
			Component temp,child;
			child = firstChild;
			// prevSibling is read before the links are cleared, or the walk would stop after one
			// child.
			while(child!=null) {
				temp = child.prevSibling;
				child.nextSibling = null;
				child.prevSibling = null;
				child.container = null;
				child.dispose();
				child = temp;
			}
		}
		lastChild = firstChild = null;		
		drawContext = null;
		data = null;
		container = null;
		attributes = null;
		// dispose disposable elements
		if(children!=null) {
			int count = children.size();
			Object element;
			for(int i=0;i<count;i++) {
				element = children.elementAt(i);
				if(element instanceof com.calvolia.net2.Disposable) {
					((com.calvolia.net2.Disposable) element).dispose();
				}
			}	
		}
		children = null;
	}
	@Override
	public void setWidthOnly(int width) {
		// setAutoSpacing runs first because it resets spacing, which the relayout below uses.
		super.setWidthOnly(width);
		setAutoSpacing(autoSpacing);
		
		// update current positions
		setContentHeight(0);
		// Rebuilds the stack from zero, and hidden children take no space. Example: heights 40
		// then 30 with spacing 1 give content height 41 then 72, and inner Y offsets 1 and 42.
		Component ptr = firstChild;
		int currentHeight;
		while(ptr!=null) {
			if(ptr.isVisible()) {
				currentHeight = ptr.getOuterHeight();
				// calc new height
				setContentHeight(getContentHeight() + currentHeight + spacing);
				// set item position
				ptr.setInnerY(getContentY()-getPositionY()+getContentHeight()-currentHeight);
				ptr.setInnerX(getContentX()-getPositionX());
			}
			ptr = ptr.prevSibling;
		}
	}
	/**
	 * Writes the static flag, so all lists change, but only this list's items are laid out again
	 * here.
	 */
	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		Component ptr = firstChild;
		while(ptr!=null) {
			if(ptr instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)ptr;
				if(mirrored) {
					item.mirrorLayout(); item.mirrored = true;
				} else {
					item.restoreLayout(); item.mirrored = false;
				}
			}
			ptr = ptr.prevSibling;
		}
	}
	public boolean isFlagged() {
		return flagged;
	}
	/**
	 * Returns -1 when unchanged and 0 after updating. Only items whose flag differs are refreshed.
	 */
	public byte setFlagged(boolean flagged) {
		if(this.flagged == flagged) {
			return -1;
		}
		this.flagged = flagged;
		Component ptr = firstChild;
		while(ptr!=null) {
			if(ptr instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)ptr;
				if(item.flagged != flagged) {
					item.flagged = flagged;
					item.refresh();
				}
			}
			ptr = ptr.prevSibling;
		}
		return 0;
	}
	public boolean isMultiSelect() {
		return multiSelect;
	}
	/**
	 * Returns -1 when unchanged and 1 after updating.
	 */
	public byte setMultiSelect(boolean multiSelect) {
		if(this.multiSelect == multiSelect) {
			return -1;
		}
		this.multiSelect = multiSelect;
		Component ptr = firstChild;
		while(ptr!=null) {
			if(ptr instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)ptr;				
				if(item.multiSelect != multiSelect) {
					item.multiSelect = multiSelect;
					item.refresh();
				}
			}
			ptr = ptr.prevSibling;
		}
		return 1;
	}
	public int getSpacing() {
		return spacing;
	}
	public byte setSpacing(int spacing) {
		if(this.spacing == spacing) {
			return -1;
		}
		this.spacing = spacing;
		setContentHeight(0);
		Component ptr = firstChild;
		while(ptr!=null) {
			if(ptr instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)ptr;				
				if(item.spacing != spacing) {
					item.spacing = this.spacing;
				}
				// calculate new position of containers
				setContentHeight(getContentHeight() + item.getOuterHeight() + spacing);
				// assign item position
				item.setPositionY(getContentHeight() - item.getOuterHeight() + spacing);
			}
			ptr = ptr.prevSibling;
		}
		return 1;
	}
	/**
	 * Always returns 1. The walk starts at firstChild, which gets spacing 0, so the list's own
	 * spacing ends at 0 only when no later row is an ExpandableItem. Content height is added to, never
	 * reset.
	 */
	public byte setAutoSpacing(boolean autoSpacing) {
		this.autoSpacing = autoSpacing;
		Component ptr = firstChild;
		while(ptr!=null) {
			if(ptr instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)ptr;				
				item.autoSpacing = this.autoSpacing;
				if(autoSpacing && ptr != firstChild) {
					item.spacing = 1;
					this.spacing = 1;
				} else {
					item.spacing = 0;
					this.spacing = 0;
				}
				// calculate new position of containers
				setContentHeight(getContentHeight() + item.getOuterHeight() - item.spacing + spacing);			
				// assign item position
				item.setPositionY(getContentHeight() - item.getOuterHeight() - item.spacing + spacing);
			}
			ptr = ptr.prevSibling;
		}
		return 1;
	}
	public boolean isInteractive() {
		return interactive;
	}
	/**
	 * Returns -1 when unchanged and 0 otherwise. Content gets the state even when the item's flag
	 * already matched.
	 */
	public byte setInteractive(boolean interactive) {
		if(this.interactive == interactive) {
			return -1;
		}
		this.interactive = interactive;
		Component ptr = firstChild;
		while(ptr!=null) {
			if(ptr instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)ptr;				
				if(item.interactive != interactive) {
					item.interactive = interactive;					
				}
				if(item.hasContent) {
					ExpandableItem.applyInteractive(item.content,this.interactive);
				}
			}
			ptr = ptr.prevSibling;
		}
		return 0;
	}
	/**
	 * Elements that are not ExpandableItem are ignored.
	 */
	public void addElement(Object key, Element element) {
		if(element instanceof ExpandableItem) {
			attachItem(key,(ExpandableItem)element);
			((ExpandableItem)element).multiSelect = multiSelect;
			((ExpandableItem)element).interactive = interactive;
			((ExpandableItem)element).refresh();
		}
	}

	/**
	 * index counts from firstChild, so 0 is firstChild. The replacement takes the old node's X, Y,
	 * width and sibling links. If the node at index already equals item, the links stay as they
	 * are.
	 */
	@Override
	public void setItem(int index,Object object) {
		if(object instanceof ExpandableItem) {
			ExpandableItem item = (ExpandableItem)object;
			// find old node and replace it
			Component ptr = firstChild;
			int indexPach = 0;
			while(ptr != null) {
				if(index != indexPach++) {
					ptr = ptr.prevSibling;
					continue;
				}
				
				if(!ptr.equals(item)) {
					// inherit size and position from replaced item
					item.setPositionX(ptr.getPositionX());
					item.setPositionY(ptr.getPositionY());
					item.setWidth(ptr.getWidth());
					
					// connect old node to new
					if(firstChild == ptr && lastChild == ptr) {
						firstChild = lastChild = item;
					}
					if(ptr.nextSibling != null) {
						if(lastChild == ptr) {
							// if old element was the last child
							lastChild = item;
						}
						item.nextSibling = ptr.nextSibling;
						ptr.nextSibling.prevSibling = item;
						ptr.nextSibling = null;
					}
					if(ptr.prevSibling != null) {
						if(firstChild == ptr) {
							// if old element was the first child
							firstChild = item;
						}
						item.prevSibling = ptr.prevSibling;
						ptr.prevSibling.nextSibling = item;
						ptr.prevSibling = null;
					} 
				}
				break;
			}
			// This is true only when no node matched, that is, index is at least the child count,
			// so the item is appended.
			if(index >= indexPach) {
				addChild((Component)item);
			}
			
			item.setContainer(this);
			item.refresh();
			item.setListener(this);
			// The page refresh needs a CachedPage, but a repaint is requested either way.
			if(UiManager.getCurrentFrame() instanceof CachedPage) {
 				ViewLock.relayout((CachedPage)UiManager.getCurrentFrame());
 			}
 			TouchGuard.repaint();
		}
	}
}
