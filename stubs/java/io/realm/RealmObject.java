/* Stand-in for Realm's RealmObject: the base class of objects kept in a Realm (see Realm). */
package io.realm;

public abstract class RealmObject {
}
