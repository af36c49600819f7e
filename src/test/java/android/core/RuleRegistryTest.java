package android.core;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleRegistryTest {

    /** The engine's small rule checks whose table entries were lost stand in the rule table with their fellows. */
    @Test
    public void theRuleTableRegistersEverySmallRuleCheck() {
        Set<Class<?>> registered = new HashSet<>();
        for (RuleEntry entry : RuleRegistry.INSTANCE.getTable().getMessages()) {
            if (entry.getRule() != null) registered.add(entry.getRule().getClass());
        }
        for (Class<?> check : new Class<?>[] {
                NegativeValueRule.class, NegativeValueRule2.class, NonNegativeCheck.class, NonPositiveCheck.class,
                NonPositiveComparator.class, NonPositiveValueRule.class, PositiveCheckRule.class,
                SignComparisonRule.class, ZeroCheckComparator.class, ZeroCheckRule.class, ZeroComparator.class,
                ZeroRuleChecker.class, ZeroValueEvaluator.class, ZeroValueRule2.class, EqualsZeroComparator.class,
                OneValueValidator.class, AssignRule.class, CenterMatchRule.class, ConditionRule.class,
                ConditionRule2.class, FirstFieldMatchCondition.class, LeftMatchRule.class, LeftOperandMatcher.class,
                PresenceCheck.class, ResultMatchRule.class, RightMatchRule.class, SecondFieldMatchCondition.class,
                SecondaryMatcher.class, TokenMatcher.class, ValueMatchCheck.class, BalanceEquationRule.class,
                ComparisonRule2.class, EqualityCheckOperation.class, EqualityComparator.class,
                LeadingTermComparator.class, PairComparator.class, SecondTermComparator.class,
                ThirdTermComparator.class, ValueComparator5.class, ExpressionSolver3.class, SolverRule.class,
                ExponentialDecayEvaluator.class
        }) {
            assertTrue(check.getSimpleName(), registered.contains(check));
        }
    }
}
