/*
 * Records a build configuration: a numeric id, mnemonic, platform name, cpu and a map of make
 * variables, created by Jackson through the annotated constructor. All five fields take part in
 * equals, hashCode and toString. equals dereferences the strings and the map directly, so it
 * depends on the constructor's checks leaving them non-null.
 */
package com.torronix.scan.bzl.target;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Map;
import java.util.Objects;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlConfiguration implements Reportable {
    public final long id;
    public final String mnemonic;
    public final String platformName;
    public final String cpu;
    public final Map<String, String> makeVariables;

    @JsonCreator
    public BzlConfiguration(@Inspected long id, String mnemonic, String platformName, String cpu, Map<String, String> makeVariables) {
        this.id = id;
        this.mnemonic = Preconditions2.notNull(mnemonic);
        this.platformName = Preconditions2.notNull(platformName);
        this.cpu = Preconditions2.notNull(cpu);
        // The map goes through toMap first and only the result is checked, so the stored map is
        // whatever toMap returns.
        this.makeVariables = Preconditions2.notNull(Preconditions2.toMap(makeVariables));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlConfiguration that = (BzlConfiguration)o;
            // Map equality ignores iteration order, so two configurations holding the same
            // variables in a different order are equal.
            return this.id == that.id && this.mnemonic.equals(that.mnemonic) && this.platformName.equals(that.platformName) && this.cpu.equals(that.cpu) && this.makeVariables.equals(that.makeVariables);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes id and hashes the same five fields equals compares, which keeps the
        // two consistent.
        return Objects.hash(new Object[]{this.id, this.mnemonic, this.platformName, this.cpu, this.makeVariables});
    }

    @Override
    public String toString() {
        return "BzlConfiguration_1_0{id=" + this.id + ", mnemonic='" + this.mnemonic + '\'' + ", platformName='" + this.platformName + '\'' + ", cpu='" + this.cpu + '\'' + ", makeVariables=" + this.makeVariables + '}';
    }
}
