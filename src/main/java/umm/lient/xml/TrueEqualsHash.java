package umm.lient.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** HashMap subclass that "wraps" all keys in KeyWrapper so that they
 * are recognized separately from other objects and hash/compare on
 * their identities instead of their equals()/hashCode() */
public class TrueEqualsHash extends HashMap {
	/*--------------------------------------------------------* 
	 * Constructors and methods overridden to wrap in KeyWrapper
	 *--------------------------------------------------------*/
	public TrueEqualsHash() { super(); }
	public TrueEqualsHash(int initialCapacity) { super(initialCapacity); }
	public TrueEqualsHash(int initialCapacity, float loadFactor) { super(initialCapacity, loadFactor); }
	public TrueEqualsHash(Map t) {
		super();
		for (Iterator i = t.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			put(key, t.get(key));
		}
	}
	/**
	 * Lookups wrap the key too, so only keys stored through put() match.
	 */
	public Object get(Object key) { return super.get(new KeyWrapper(key)); }
	public Object put(Object key, Object value) { return super.put(new KeyWrapper(key), value); }
	public boolean containsKey(Object key) { return super.containsKey(new KeyWrapper(key)); }
	public Object remove(Object key) { return super.remove(new KeyWrapper(key)); }
}
