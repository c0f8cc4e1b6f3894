package com.torronix.enterprise.testacceleration.client.execution;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestPlanVerification", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class PlanRestrictionsImpl implements PlanRestrictions {
  private final Instant instant;
  private final Map<Restriction, List<TestPlan>> restrictions;

  private PlanRestrictionsImpl() {
    this.instant = null;
    this.restrictions = null;
  }

  private PlanRestrictionsImpl(
      Instant instant,
      Map<Restriction, ? extends List<TestPlan>> testPlanRestrictions) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.restrictions = copyOf(true, false, testPlanRestrictions);
  }

  /**
   * @return The value of the {@code testPlanRestrictions} attribute
   */
  @Override
  public Map<Restriction, List<TestPlan>> getRestrictions() {
    return restrictions;
  }

  /**
   * This instance is equal to all instances of {@code PlanRestrictionsImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof PlanRestrictionsImpl
        && equalTo(0, (PlanRestrictionsImpl) another);
  }

  private boolean equalTo(int synthetic, PlanRestrictionsImpl another) {
    return instant.equals(another.instant)
        && restrictions.equals(another.restrictions);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code testPlanRestrictions}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + restrictions.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PlanRestrictionsImpl} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestPlanVerification"
        + "{instant=" + instant
        + ", testPlanRestrictions=" + restrictions
        + "}";
  }

  /**
   * Creates an immutable {@link PlanRestrictions} value from the given attribute values.
   * @param instant The value for the {@code instant} attribute
   * @param testPlanRestrictions The value for the {@code testPlanRestrictions} attribute
   * @return An immutable PlanRestrictionsImpl instance
   */
  public static PlanRestrictions create(Instant instant, Map<Restriction, ? extends List<TestPlan>> testPlanRestrictions) {
    return new PlanRestrictionsImpl(instant, testPlanRestrictions);
  }

  private static <K extends Enum<K>, V> Map<K, V> copyOf(boolean checkNulls, boolean skipNulls, Map<K, ? extends V> map) {
    if (map.isEmpty()) {
      return Collections.emptyMap();
    }
    EnumMap newMap = new EnumMap<>(map);
    if (checkNulls || skipNulls) {
      for (Iterator<?> it = map.values().iterator(); it.hasNext();) {
        Object v = it.next();
        if (checkNulls) {
          Objects.requireNonNull(v, "value");
        }
        else if (skipNulls && v == null) {
          it.remove();
        }
      }
    }
    return Collections.unmodifiableMap(newMap);
  }
}
