/*
 * Splits the AI player's hand into the groups whose sizes the contract gives, returning one list
 * of cards per group, or null when the hand cannot cover them. arrangeFourGroups tallies cards per
 * face value and picks the four best-stocked faces. It then decides which face feeds each of the
 * four groups and fills fixed-size slot lists with natural cards, topping them up with wildcards.
 * arrangeTwoGroups searches for a window of consecutive face values for the first group and a
 * color for the second, then fills both lists the same way. Both methods read group sizes from
 * contract, walk hand in its stored order and use the shared rankCounts array as scratch space, so
 * each resets it before use.
 */
package app.ai;

import app.panels.PlayerArea;
import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The arranging code here only reads hand and places references to its cards into newly built
 * lists, so the returned groups share CardActor objects with the hand.
 */
public class AiPlayer extends com.badlogic.gdx.scenes.scene2d.b_2 {

    /**
     * Supplies each group's required size through getSlot(index).getSize(); slot 0 is the top
     * group, and each arranging method reads as many slots as it builds groups.
     */
    protected PlayerArea contract;

    private String label;

    /** cards in the player's hand */
    protected ArrayList<CardActor> hand;

    protected Comparator<CardActor> cardOrder;

    /** card count per face value */
    private final int[] rankCounts;

    /** card count per color */
    private final int[] colorCounts;

    
    /** manage the case where there are four groups
     * always starts with group with biggest size
     */
    private ArrayList<ArrayList<CardActor>> arrangeFourGroups() {
        // read the four sizes from the contract
        int minG1 = contract.getSlot(0).getSize(); // top set size
        int minG2 = contract.getSlot(1).getSize(); // 2nd set size
        int minG3 = contract.getSlot(2).getSize(); // 3rd set size
        int minG4 = contract.getSlot(3).getSize(); // bottom set size
        // JO counts wildcards; the feasibility tests below add it to the natural cards, treating
        // every wildcard as free to go to whichever group is short.
        int JO = countWildCards(); // wildcards can fill any set in a quad
        // tally how many cards share each face value
        fillTwelve(rankCounts, 0);
        // rankCounts is indexed by face ordinal, the same index compared with
        // card.getType().ordinal() in every fill loop below; the reset keeps counts from an
        // earlier call, or from arrangeTwoGroups' flag use, out of this tally.
        countFaceRanks(rankCounts);

        // pick the four face values with the most cards, best first
        ArrayList<Integer> values = new ArrayList<>();
        // values grows after each pick and is passed to the next pick as the faces to skip, so
        // set1 to set4 start as four different faces.
        int set1 = pickMaxRankExcluding(values);
        values.add(set1);
        int set2 = pickMaxRankExcluding(values);
        values.add(set2);
        int set3 = pickMaxRankExcluding(values);
        values.add(set3);
        int set4 = pickMaxRankExcluding(values);
        values.add(set4);

        // the best face (with wildcards) can fill all four sets
        int maxCount = rankCounts[set1];
        // The layout tests below run in priority order. Each one that succeeds makes set1 equal
        // set2 or set2 equal set3, which fails the guards of every later test, so the first layout
        // that fits is kept; set1 to set4 then name the face for groups one to four.
        if (maxCount >= 4
            && maxCount + JO >= minG1 + minG2 + minG3 + minG4) {
            // One face for all four groups: with sizes 3,3,3,3 the groups need 12 cards, so 10 of
            // the best face plus 2 wildcards qualify; maxCount >= 4 leaves one natural card per
            // group.
            set2 = set1; set3 = set1; set4 = set1; // just use the best group
        }
        // best face for the top three sets, second face for the bottom set
        if (set1 != set2 && maxCount >= 3
            && rankCounts[set2] > 0) {
            int AnminG2AnminG3 = minG1 + minG2 + minG3;
            // Each face counts only up to what its groups can take. With sizes 3,3,3,3, 7 cards of
            // the best face, 4 of the second and 2 wildcards: min(7,9)=7 plus min(4,3)=3 plus 2
            // gives 12, which reaches 9+3, so the layout becomes best, best, best, second.
            int AminG1AnJO = 
                Math.min(maxCount, AnminG2AnminG3)
                + Math.min(rankCounts[set2], minG4)
                + JO;
            if (AminG1AnJO >= AnminG2AnminG3 + minG4) {
                // The three assignments yield old set1, old set1, old set1, old set2; set3 is
                // written first so set2 can copy the best face from it.
                set3 = set1;
                set4 = set2;
                set2 = set3;
            } 
        }
        // second face for the top set, best face for the three bottom sets
        if (set1 != set2
            && maxCount >= 3
            && rankCounts[set2] > 0) {
            int AnminG1AnminG2 = minG1 + minG2 + minG3 + minG4;
            // The target is the total of all four sizes; the best face is capped at the bottom
            // three sizes and the second face at the top size.
            int AminG3AnJO = 
                Math.min(maxCount,     minG2 + minG3 + minG4)
                + Math.min(rankCounts[set2], minG1)
                + JO;
            if (AminG3AnJO >= AnminG1AnminG2) {
                // Yields old set2, old set1, old set1, old set1: set3 and set4 hold the best face
                // before set1 is overwritten, and set2 takes it back from set4.
                set3 = set1;
                set4 = set3;
                set1 = set2;
                set2 = set4;
            } 
        }
        
        // best face for the top two sets, second face for the bottom two
        if (set1 != set2 
            && set2 != set3
            && maxCount >= 2
            && rankCounts[set2] >= 2) {
            int AnminG1AnminG2 = minG1 + minG2;
            int AminG3AnminG4 = minG3 + minG4;
            // The best face is capped at the top two sizes and the second face at the bottom two.
            int AminG1AnJO =
                Math.min(maxCount,     AnminG1AnminG2)
                + Math.min(rankCounts[set2], AminG3AnminG4)
                + JO;
            if (AminG1AnJO >= AnminG1AnminG2 + AminG3AnminG4) {
                // Yields old set1, old set1, old set2, old set2.
                set3 = set2;
                set4 = set2;
                set2 = set1;
            } 
        }
        // best face for the top two sets, second and third faces for the bottom two
        if (set1 != set2 && set2 != set3) {
            if (maxCount >= 2
                && rankCounts[set2] > 0
                && rankCounts[set3] > 0) {
                int AnminG1AnminG2 = minG1 + minG2;
                int AminG3AnminG4 = minG3 + minG4;
                // The best face is capped at the top two sizes, the second and third faces at the
                // third and fourth sizes. With sizes 2,2,3,3, counts 4, 2, 1 and 2 wildcards:
                // 4+2+1+2 = 9 falls short of 10, so this layout is rejected.
                int AminG1AnJO =
                    Math.min(maxCount,     AnminG1AnminG2)
                    + Math.min(rankCounts[set2], minG3)
                    + Math.min(rankCounts[set3], minG4)
                    + JO;
                if (AminG1AnJO >= AnminG1AnminG2 + AminG3AnminG4) {
                    // Yields old set1, old set1, old set2, old set3; set4 is written first so the
                    // third face survives the shift.
                    set4  = set3;
                    set3  = set2;
                    set2  = set1;
                }
            }
        }

        // second face for the top set, best face for the middle two, third face for the bottom set
        if (set1 != set2 && set2 != set3) {
            if (maxCount >= 2
                && rankCounts[set2] > 0
                && rankCounts[set3] > 0) {
                int AnminG1AnminG2AnminG3 = minG2 + minG3;
                // AnminG1AnminG2AnminG3 holds only minG2 + minG3, the capacity of the two middle
                // groups that take the best face.
                int AminG2AnJO = 
                    Math.min(maxCount,     AnminG1AnminG2AnminG3)
                    + Math.min(rankCounts[set2], minG1) // top group
                    + Math.min(rankCounts[set3], minG4) // fourth group
                    + JO;
                if (AminG2AnJO >= minG1 + minG2 + minG3 + minG4) {
                    // Yields old set2, old set1, old set1, old set3: set3 parks the best face
                    // before set1 is overwritten, and set2 copies it back.
                    set4  = set3;
                    set3  = set1;
                    set1  = set2;
                    set2  = set3;
                } 
            }
        }

        // four different faces: each one needs a card of its own and
        // the wildcards must cover the rest
        if (set1 != set2 && set2 != set3) {
            // Reached only when no shared-face layout fit. Every face needs a natural card: counts
            // 2,2,1,1 with sizes 3 each need 12 - (2+2+1+1) = 6 wildcards to be valid.
            int AnminG1 = maxCount;
            int AnminG2 = rankCounts[set2];
            int AnminG3 = rankCounts[set3];
            int AnminG4 = rankCounts[set4];
            boolean valid =
                AnminG1 > 0 && AnminG2 > 0 && AnminG3 > 0 && AnminG4 > 0
                && Math.min(AnminG1, minG1)
                    + Math.min(AnminG2, minG2)
                    + Math.min(AnminG3, minG3)
                    + Math.min(AnminG4, minG4)
                    + JO >= minG1 + minG2 + minG3 + minG4;
            if (!valid) {
                // Returned before any list is built, so null alone signals that the hand cannot
                // meet this contract.
                return null; // no specific groups can be formed
            }
        }

        // one list per set, with a slot for each card
        ArrayList<ArrayList<CardActor>> rets = new ArrayList<>(4);
        ArrayList<CardActor> refG1 = new ArrayList<>(minG1);
        ArrayList<CardActor> refG2 = new ArrayList<>(minG2);
        ArrayList<CardActor> refG3 = new ArrayList<>(minG3);
        ArrayList<CardActor> refG4 = new ArrayList<>(minG4);
        rets.add(refG1);
        rets.add(refG2);
        rets.add(refG3);
        rets.add(refG4);
        // Pre-filling with null lets cards be placed by index with set; a slot no card reaches
        // stays null.
        for (int i = 0; i < minG1; i++) {
            refG1.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG2; i++) {
            refG2.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG3; i++) {
            refG3.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG4; i++) {
            refG4.add(null); // just create empty slots in the referenced list
        }

            // the four best groups are all the same
        if (set1 == set2 && set1 == set3 && set1 == set4) {
            // n, m, o and p count the cards placed in groups 1, 2, 3 and 4; the first pass fills
            // the groups top to bottom with the face's cards, each up to its size.
            int m = 0, n = 0, o = 0, p = 0;
            for(CardActor card: hand) {
                if (card.getType().ordinal() == set1) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
            // When the face runs out before a group gets a card, the last card placed higher up is
            // copied down. Its old slot is then counted as free and becomes the next one the
            // wildcard pass fills. For example, with 4 cards and a top size of 4, the pass leaves
            // n=4 and m=0, and the move makes n=3 and m=1.
            if (m == 0) { // 2nd group still empty
                n--; // one card taken from first group
                refG2.set(m, refG1.get(n));
                m++;
            }
            if (o == 0) { // 3rd group still empty
                // n > 1 keeps at least one natural card in group 1; otherwise group 2 gives up its
                // last card.
                if (n > 1) { // one card taken from first group
                    n--;  
                    refG3.set(o, refG1.get(n));
                    o++;
                } else { // take last from 2nd one
                    m--;
                    refG3.set(o, refG2.get(m));
                    o++;
                }
            }
            if (p == 0) { // 4th group still empty
                // Group 1 is tried first, then group 2, then group 3, each only while it keeps a
                // natural card of its own.
                if (n > 1) { // one card taken from first group
                    n--;  
                    refG4.set(p, refG1.get(n));
                    p++;
                } else if (m > 1) { // last from 2nd one
                    m--;
                    refG4.set(p, refG2.get(m));
                    p++;
                } else { //last from 3rd one
                    o--;
                    refG4.set(p, refG3.get(o));
                    p++;
                }
            }
            // Wildcards fill the remaining slots, top group first, each counter marking the next
            // free index of its group.
            for (CardActor card : hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
        }
        else if (set1 == set2 && set1 == set3) {
            // cards of face (set4) go to the bottom group
            int m = 0, n = 0, o = 0, p = 0;
            // The top three groups share the best face, filled in order; cards of set4 go only to
            // group 4, up to its size.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set1) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    }
                } else if (kind == set4) {
                    if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
            // Only groups 2 and 3 may need a moved card, since the layout test that produces this
            // pattern required at least one card of set4.
            if (m == 0) { // 2nd group still empty
                n--; // one card taken from first group
                refG2.set(m, refG1.get(n));
                m++;
            }
            if (o == 0) {
                if (n > 1) {
                    n--;
                    refG3.set(o, refG1.get(n));
                    o++;
                } 
                else {
                    m--;
                    refG3.set(o, refG2.get(m));
                    o++;
                }
            }
            // Wildcards follow the same top-to-bottom order, so group 1's freed slots are refilled
            // before any lower group's.
            for (CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    }  else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
        }
        else if (set2 == set3 && set2 == set4) {
            int m = 0, n = 0, o = 0, p = 0;
            // The counters are mapped differently here: n counts group 2, m group 3, o group 4 and
            // p group 1. The best face, now set2, fills groups 2 to 4, and set1 fills only group
            // 1.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set2) {
                    if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } else if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } else if (o < minG4) {
                        refG4.set(o, card);
                        o++;
                    }
                } else if (kind == set1) {
                    if (p < minG1) {
                        refG1.set(p, card);
                        p++;
                    }
                }
            }
            // Moves the last card placed in group 2 down to group 3 when group 3 got none.
            if (m == 0) {
                n--;  
                refG3.set(m, refG2.get(n));
                m++; // one card taken from 2nd group
            }
            // Group 4 takes from group 2 while group 2 keeps a natural card, otherwise from group
            // 3.
            if (o == 0) {
                if (n > 1) {
                    n--;
                    refG4.set(o, refG2.get(n));
                    o++;
                } else {
                    m--;
                    refG4.set(o, refG3.get(m));
                    o++;
                }
            }
            // Wildcards start with group 1, then groups 2, 3 and 4, using the counters mapped
            // above.
            for(CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (p < minG1) {
                        refG1.set(p, card);
                        p++;
                    } else if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } else if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } else if (o < minG4) {
                        refG4.set(o, card);
                        o++;
                    }
                }
            }
        }
        else if (set1 == set2 && set3 == set4) {
            int m = 0, n = 0, o = 0, p = 0;
            // Face set1 fills groups 1 and 2 and face set3 fills groups 3 and 4; the layout test
            // required two cards of each face.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set1) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } 
                } else if (kind == set3) {
                    if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
            // A moved card always comes from the upper group of the same pair, so each face stays
            // within its own two groups.
            if (m == 0) {
                n--;
                refG2.set(m, refG1.get(n));
                m++;
            }
            if (p == 0) {
                o--;
                refG4.set(p, refG3.get(o));
                p++;
            }
            // Wildcards then close the gaps group by group, including any slot freed by a move.
            for(CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
        }
        else if (set1 == set2) {
            int m = 0, n = 0, o = 0, p = 0;
            // The counters are mapped here as o for group 1, n for group 2, m for group 3 and p
            // for group 4. set1 fills groups 1 and 2, while set3 and set4 fill one group each.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set1) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } else if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } 
                } else if (kind == set3) {
                    if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } 
                } else if (kind == set4) {
                    if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
               // Only group 2 may need a moved card, since the layout test required a card each of
               // set3 and set4.
               if (n == 0) {
                   o--;
                   refG2.set(n, refG1.get(o));
                   n++;
            }
            for(CardActor card: hand) {
                if (card.getType() == CardRank.WILD) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } else if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } else if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }                
                }
            }
        }
        else if (set2 == set3) {
            int m = 0, n = 0, o = 0, p = 0;
            // The counters are mapped here as o for group 1, m for group 2, n for group 3 and p
            // for group 4; the best face, now set2, fills groups 2 and 3.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set2) {
                    if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (n < minG3) {
                        refG3.set(n, card);
                        n++;
                    } 
                } else if (kind == set1) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } 
                } else if (kind == set4) {
                    if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
               // Group 3 gets the last card placed in group 2 when the face ran out before
               // reaching it.
               if (n == 0) {
                   m--;
                   refG3.set(n, refG2.get(m));
                   n++;
            }
            for(CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (n < minG3) {
                        refG3.set(n, card);
                        n++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }                
                }
            }
        }
        else {
                // cards of face rank1 in refG1, cards of face rank 2 in refG2
            int AminG1 = minG1 - rankCounts[set1];
            // Each Amin value is the shortfall a group's face leaves: size 3 with 1 card gives 2,
            // so two wildcards go there. A zero or negative value means the face covers the group
            // and it takes no wildcard.
            int AminG2 = minG2 - rankCounts[set2];
            int AminG3 = minG3 - rankCounts[set3];
            int AminG4 = minG4 - rankCounts[set4];
            // The counters are mapped here as i for group 1, j for group 2, k for group 3 and m
            // for group 4.
            int m = 0, i = 0, j = 0, k = 0;
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                final CardRank type = card.getType();
                if (kind == set1) {
                    if (i < minG1) {
                        refG1.set(i, card);
                        i++;
                    }
                } else if (kind == set2) {
                    if (j < minG2) {
                        refG2.set(j, card);
                        j++;
                    } 
                } else if (kind == set3) {
                    if (k < minG3) {
                        refG3.set(k, card);
                        k++;
                    } 
                } else if (kind == set4) {
                    if (m < minG4) {
                        refG4.set(m, card);
                        m++;
                    }
                } else if (type == CardRank.WILD) {
                    // Wildcards are placed in the same pass as natural cards, at the group's
                    // current index. Since a group takes exactly its shortfall, shortfall plus its
                    // face count equals its size, and later natural cards still have room.
                    if (AminG1 > 0) {
                        refG1.set(i, card);
                        AminG1--;
                        i++;
                    } else if (AminG2 > 0) {
                        refG2.set(j, card);
                        AminG2--;
                        j++;
                    } else if (AminG3 > 0) {
                        refG3.set(k, card);
                        AminG3--;
                        k++;
                    } else if (AminG4 > 0) {
                        refG4.set(m, card);
                        AminG4--;
                        m++;
                    }
                }

            }
        }
        // Each inner list keeps the length of its contract size; any slot no card reached is still
        // null here.
        return rets;
    }

    /**
     * Group 1 takes one card of each face in a window of minG1 consecutive face ordinals, and
     * group 2 takes minG2 cards of one color. Returns null when no window-and-color pair reaches
     * minG1 + minG2 cards with wildcards counted.
     */
    private ArrayList<ArrayList<CardActor>> arrangeTwoGroups() {
        int minG1 = contract.getSlot(0).getSize();
        int minG2 = contract.getSlot(1).getSize();
        int JO = countWildCards(); // wildcards can fill any set
        // tally the cards of each of the four colors
        fillSuitCounts(0);
        // colorCounts is read by color ordinal 0 to 3, the same index compared with
        // getCardColor().ordinal() below.
        countFaceColors();
        // find the run of face values for the 1st group and the color for
        // the 2nd group that together cover the most cards
        int g11 = 0, g1Rank2 = -1, g1Rank1 = -1, allG1 = -1, r1, r2, potentialSet2;
        // Every color that wildcards can complete to minG2 is tried with every window start. For
        // example, minG1 = 4 gives i from 1 to 9, so the windows run from 0..3 up to 8..11 and
        // ordinals stay within 0..11.
        for (int rank = 0; rank < 4; rank++) {
            if (colorCounts[rank] + JO >= minG2) {
                for (int i = 1; i <= 12 - minG1 + 1; i++) {
                    // Here rankCounts serves as a seen flag per face in the window rather than a
                    // tally, so each face counts once toward g11.
                    fillTwelve(rankCounts, 0);
                    g11 = 0;
                    r1 = i - 1; r2 = r1 + minG1 - 1;
                    // Cards of the color beyond the minG2 that group 2 needs are spare; zero or a
                    // negative value means there are none.
                    int useColor = colorCounts[rank] - minG2;
                    for (CardActor cardActor : hand) {
                        final int kind = cardActor.getType().ordinal();
                        if (kind >= r1 && kind <= r2) {
                            // Cards of other colors are counted first, so the color group keeps
                            // its own cards.
                            if (cardActor.getCardColor().ordinal() != rank) {
                                if (rankCounts[kind] == 0) {
                                    rankCounts[kind] = 1;
                                    g11 ++;
                                }
                            }
                        }
                    }
                    // spare cards of the 2nd group's color may fill the run too
                    if (useColor > 0 && g11 < minG1) {
                        // Spare color cards cover faces that no other card covered, one spare per
                        // face, until the spares run out.
                        for (CardActor cardActor : hand) {
                            final int kind = cardActor.getType().ordinal();
                            if (kind >= r1 && kind <= r2 && cardActor.getCardColor().ordinal() == rank && useColor > 0) { 
                                if (rankCounts[kind] == 0) {
                                    rankCounts[kind] = 1;
                                    g11 ++; useColor --;
                                }
                            }
                        }
                    }
                    // Adds the color cards up to minG2, the distinct faces covered in the window
                    // and all wildcards. With minG1 = 4, minG2 = 3, one wildcard, five cards of
                    // the color and four faces covered, 3 + 4 + 1 = 8 meets 7.
                    potentialSet2 = Math.min(colorCounts[rank], minG2) + g11 + JO;
                    // Only a strictly greater total replaces the best, so ties keep the earliest
                    // color and window start.
                    if (g11 > 0 && colorCounts[rank] > 0 && potentialSet2 >= minG1 + minG2 && (allG1 == -1 || potentialSet2 > allG1)) {
                        g1Rank2 = rank;
                        g1Rank1 = r1;
                        allG1 = potentialSet2; // store max of all
                    }
                    g11 = 0;
                }
            }
        }
        // no run and color can be covered
        if (allG1 == -1) {
            return null;
        }
        ArrayList<ArrayList<CardActor>> rets = new ArrayList<>(2);
        ArrayList<CardActor> toG1 = new ArrayList<>(minG1);
        ArrayList<CardActor> g2 = new ArrayList<>(minG2);
        rets.add(toG1);
        rets.add(g2);
        for (int i = 0; i < minG1; i++) {
            toG1.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG2; i++) {
            g2.add(null); // just create empty slots in the referenced list
        }
        // Rebuilds the chosen window: slot j of toG1 holds the card of face r1 + j, so the run
        // comes out ordered by face.
        r1 = g1Rank1; r2 = r1 + minG1 - 1;
        for (CardActor cardActor : hand) {
            final int kind = cardActor.getType().ordinal();
            if (kind >= r1 && kind <= r2
                && cardActor.getCardColor().ordinal() != g1Rank2) {
                // The first card of each face wins its slot; later cards of the same face are
                // skipped.
                if (toG1.get(cardActor.getType().ordinal() - r1) == null) {
                    toG1.set(cardActor.getType().ordinal() - r1, cardActor);
                }
            }
        }
        // m2 recomputes the spare count for the chosen color, the same value the search used as
        // useColor.
        int m2 = colorCounts[g1Rank2] - minG2, n2 = 0;
        if (m2 > 0) {
            n2 = 0;
            for (CardActor cardActor : hand) {
                final int kind = cardActor.getType().ordinal();
                if (kind >= r1 && kind <= r2
                    && cardActor.getCardColor().ordinal() == g1Rank2
                    && m2 > 0) {
                // A spare color card fills an empty window slot and uses up one spare; a color
                // card whose face is already covered goes to group 2 instead.
                if (toG1.get(cardActor.getType().ordinal()
                    - r1) == null) {
                    toG1.set(cardActor.getType().ordinal()
                        - r1, cardActor);
                    m2 --;
                } else {
                    if (n2 < minG2) {
                        g2.set(n2, cardActor);
                        n2 ++;
                    }
                }
                } else if (cardActor.isFaceCard()
                    && cardActor.getCardColor().ordinal() == g1Rank2) {
                    // Color cards outside the window, or inside it once the spares are used up, go
                    // to group 2 when isFaceCard() holds, up to minG2.
                    if (n2 < minG2) {
                        g2.set(n2, cardActor);
                        n2 ++;
                    }
                }
            }
        } else {
            // With no spares, every color card for which isFaceCard() holds goes to group 2 in
            // hand order, up to minG2.
            for (CardActor cardActor : hand) {
                if (cardActor.isFaceCard() && cardActor.getCardColor().ordinal() == g1Rank2) {
                    if (n2 < minG2) {
                        g2.set(n2, cardActor);
                        n2 ++;
                    }
                }
            }
        }
        // wildcards first complete the 2nd group, the rest fill the gaps of the 1st
        int p = minG2 - n2;
        // p is the number of group 2 slots still empty; wildcards close those first, and the rest
        // are kept in wTrackG1 for the run's gaps.
        ArrayList<CardActor> wTrackG1 = new ArrayList<>();
        for (CardActor card : hand) {
            if (card.getType() == CardRank.WILD) {
                if (p > 0) {
                    g2.set(n2, card);
                    p --; n2 ++;
                } else { // keep aside
                    wTrackG1.add(card);
                }
            }
        }
        int q = 0;
        // Remaining wildcards fill the empty run slots from the lowest face up, one per gap.
        for (int i = 0; i < toG1.size(); i++) {
            if (toG1.get(i) == null) {
                toG1.set(i, wTrackG1.get(q));
                q++;
            }
        }
        return rets;
    }
}
