/*
 * Matches a list of options against the registered rules by trying each assignment of rules to
 * options in turn. It returns the first assignment in which every rule fits its option.
 * generatePermutations lists the assignments and findMatchingOrder checks them, so the cost grows
 * factorially with the rule count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermutationMatcher {
    public final ArrayList rules = new ArrayList();

    /**
     * Fills iArr from depth i2 with values 0..i-1 that are not used in earlier slots, and adds a
     * clone once the array is full. For example, i=3 with a 3-slot array yields 6 arrays, from
     * [0,1,2] to [2,1,0].
     */
    public static void generatePermutations(ArrayList arrayList, int i, int[] iArr, int i2) {
        if (i2 >= iArr.length) {
            arrayList.add((int[]) iArr.clone());
            return;
        }
        for (int i3 = 0; i3 < i; i3++) {
            boolean z = false;
            int i4 = 0;
            while (true) {
                if (i4 >= i2) {
                    z = true;
                    break;
                } else if (i3 == iArr[i4]) {
                    break;
                } else {
                    i4++;
                }
            }
            if (z) {
                iArr[i2] = i3;
                generatePermutations(arrayList, i, iArr, i2 + 1);
            }
        }
    }

    public final void addRule(MatchRule rule) {
        this.rules.add(rule);
    }

    public final List findMatchingOrder(List optionList) {
        if (optionList.isEmpty()) {
            return new ArrayList();
        }
        // The option count must equal the rule count, otherwise no assignment is tried and the
        // result is null.
        if (optionList.size() != this.rules.size()) {
            return null;
        }
        int size = this.rules.size();
        ArrayList<int[]> matches = new ArrayList<>();
        generatePermutations(matches, size, new int[size], 0);
        MatchRule[] matchesArray = new MatchRule[optionList.size()];
        ArrayList rulesList = this.rules;
        for (int[] indices : matches) {
            boolean accepted = true;
            for (int i2 = 0; i2 < rulesList.size(); i2++) {
                if (indices[i2] < optionList.size()) {
                    MatchRule rule = (MatchRule) this.rules.get(i2);
                    MatchRule item = (MatchRule) optionList.get(indices[i2]);
                    rule.getClass();
                    // Rule i2 fits option indices[i2] when the types are equal and the option's
                    // bound level is not above the rule's.
                    boolean matched = item.bound.level <= rule.bound.level && item.type == rule.type;
                    accepted &= matched;
                    if (matched) {
                        // Slot j holds the rule assigned to option j. The array is reused across
                        // permutations, but an accepted permutation overwrites every slot.
                        matchesArray[indices[i2]] = (MatchRule) this.rules.get(i2);
                    }
                    if (!accepted) {
                        break;
                    }
                }
            }
            if (accepted) {
                // Returns a fixed-size list backed by the array.
                return Arrays.asList(matchesArray);
            }
        }
        return null;
    }
}
