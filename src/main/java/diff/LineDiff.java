package diff;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Vector;

/**
 * Line based edit-distance between 2 texts.
 */
public class LineDiff {

    private int editDistance = 0;
    public int getEditDistance() { return editDistance; }

    // for given line in t2 (= idx of array), returns index of line it was taken from in t1 (or -1 if new)
    private final int[] posInS1ForS2Pos;
    private final int[] posInS2ForS1Pos;


    /**
     * Texts are split with readLine, so "\n", "\r" and "\r\n" all end a line, a trailing newline
     * adds no empty line, and "" gives zero lines. If reading fails, the lines not yet read are
     * left out.
     */
    public LineDiff(String s1, String s2) {

        Vector<String> s1Lines = new Vector<String>(); // text
        Vector<String> s2Lines = new Vector<String>(); // text2

        try{
            BufferedReader br = new BufferedReader(new StringReader(s1));
            String line = null;
            while ((line=br.readLine())!=null) {
                s1Lines.addElement(line);
            }

            br = new BufferedReader(new StringReader(s2));
            line = null;
            while ((line=br.readLine())!=null) {
                s2Lines.addElement(line);
            }
        }
        catch(Exception ex){
        }

        System.out.println("line diff for " + s1Lines.size() +  " and " + s2Lines.size() + " lines");

        // Sized from the line counts here and filled by editDistance. getS1Size and getS2Size read
        // these lengths back.
        posInS1ForS2Pos = new int[s2Lines.size()];

        posInS2ForS1Pos = new int[s1Lines.size()];


        editDistance = editDistance(s1Lines, s2Lines);



    }

    private String toString(int[] arr) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<arr.length; i++) {
            sb.append(arr[i]);
            if(i<arr.length-1)
                sb.append(", ");
        }
        return sb.toString();
    }


    /**
     * Out-of-range indices return -1, the same value as an unmatched line.
     */
    public int getPosInS1ForS2Line(int s2ZeroBasedIdx) {

        if(s2ZeroBasedIdx<0)
            return -1;
        if(s2ZeroBasedIdx>=posInS1ForS2Pos.length) // should not happen
            return -1;
        return posInS1ForS2Pos[s2ZeroBasedIdx];
    }

    public int getPosInS2ForS1Line(int s1ZeroBasedIdx) {

        if(s1ZeroBasedIdx<0)
            return -1;
        if(s1ZeroBasedIdx>=posInS2ForS1Pos.length) // should not happen
            return -1;
        return posInS2ForS1Pos[s1ZeroBasedIdx];
    }

    public int getS1Size() {
        return posInS2ForS1Pos.length;
    }

    public int getS2Size() {
        return posInS1ForS2Pos.length;
    }

    /**
     * Levenshtein distance over lines; also fills the line mappings between both texts.
     */
    private int editDistance(Vector<String> t1, Vector<String> t2) {

        // Two-row Levenshtein over whole lines. For example, [x,y,z] vs [y,z,w] gives 2 (delete x,
        // insert w).
        int[] cur = new int[t2.size() + 1];
        int[] prev = new int[t2.size() + 1];

        // 0th row is distance to empty string
        for (int j = 1; j <= t2.size(); j++)
            prev[j] = j;

        // Holds t2 lines already claimed, so each t2 line maps to at most one t1 line and the
        // reverse mapping stays consistent. Matching is greedy and independent of the edit
        // alignment. For example, t1 [a,a] vs t2 [a] maps t1 line 0 to 0 and t1 line 1 to -1.
        HashSet<Integer> committed = new HashSet<Integer>();
        int matchingT2LineIdx = -1;

        for (int i = 1; i <= t1.size(); i++) {
            cur[0] = i; // 0th column
            // Stays -1 when this t1 line has no unclaimed equal line in t2.
            matchingT2LineIdx = -1;
            for (int j = 1; j <= t2.size(); j++) {
                boolean equal = t1.elementAt(i-1).equals(t2.elementAt(j-1));
                int sub = prev[j-1]+(equal?0:1);
                int del = prev[j] + 1;
                int ins = cur[j - 1] + 1;
                cur[j] = sub;
                if(del<cur[j])
                    cur[j] = del; // new min
                if(ins<cur[j])
                    cur[j] = ins; // new min

                // if line characters matched and no committed line in past that is already used
                if(equal && !committed.contains(j-1) && matchingT2LineIdx==-1){
                    // record first unused matching line of text2
                    committed.add(j-1);
                    matchingT2LineIdx = j-1;
                }
            }

            posInS2ForS1Pos[i-1] = matchingT2LineIdx;

            // A copy is needed because cur is overwritten in place on the next row.
            prev = cur.clone();
        }

        // t2 lines no t1 line claimed stay -1. In the example above this gives [1,2,-1].
        for(int i=0;i<t2.size();i++){
            posInS1ForS2Pos[i] = -1; // invalid
        }

        for(int i=0;i<posInS2ForS1Pos.length;i++) {
            int posInS2 = posInS2ForS1Pos[i];
            if(posInS2!=-1)
                posInS1ForS2Pos[posInS2] = i;
        }

        return prev[t2.size()];
    }

}
