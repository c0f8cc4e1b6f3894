/*
 * Module identity made of group, module and version, extended with an optional int reference to a
 * variant. The reference is null when the identity is not variant-specific. equals and hashCode
 * start from the parent's result and then fold in variantIdx with null-aware handling. So
 * identities with the same coordinates differ when only one of them names a variant.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "3.2")
public class ModuleComponentIdentity_1_2 extends ModuleComponentIdentity_1_1 {

  @Nullable("When the identity is not variant-specific")
  public final Integer variantIdx;

  @JsonCreator
  public ModuleComponentIdentity_1_2(String group, String module, String version, @Nullable Integer variantIdx) {
    super(group, module, version);
    this.variantIdx = variantIdx;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Because of the getClass check, a parent-class identity never equals this one, even with the
    // same coordinates.
    if (!super.equals(o)) return false;

    ModuleComponentIdentity_1_2 that = (ModuleComponentIdentity_1_2) o;

    return variantIdx != null ? variantIdx.equals(that.variantIdx) : that.variantIdx == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // A null variantIdx adds 0, so the hash is 31 times the parent's hash in that case.
    result = 31 * result + (variantIdx != null ? variantIdx.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ModuleComponentIdentity_1_2{" +
        "variantIdx=" + variantIdx +
        ", variant=" + variant +
        ", group='" + group + '\'' +
        ", module='" + module + '\'' +
        ", version='" + version + '\'' +
        '}';
  }
}
