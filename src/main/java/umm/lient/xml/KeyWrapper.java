package umm.lient.xml;

/** Holds a key for TrueEqualsHash, comparing and hashing it by identity */
public class KeyWrapper {
	private Object key;
	public KeyWrapper(Object key) { this.key = key; }
	public boolean equals(Object other) {
		// Equal only for the very same key object, so equal but distinct keys stay apart.
		return (other instanceof KeyWrapper) && ((KeyWrapper)other).key == key;
	}
	public int hashCode() { return System.identityHashCode(key); }
}
