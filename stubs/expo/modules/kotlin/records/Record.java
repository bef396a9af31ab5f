// Stand-in for expo's Record marker interface: expo-modules-core is served only as source for React Native.
package expo.modules.kotlin.records;

public interface Record {
}
