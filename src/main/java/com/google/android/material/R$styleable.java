/*
 * Holds a fixed table of int constants and int arrays that other code reads by field name; nothing
 * here computes anything or changes after class initialization. The plain int fields are constant
 * variables, so javac copies their literal values into every class that reads them. The array
 * fields are blank finals that the static block fills once, when the class is first initialized,
 * and callers read them through the field at run time. Every array lists its values in ascending
 * order, with any values from the smaller 16842xxx–16844xxx group placed ahead of the
 * 2130968xxx–2130969xxx group.
 */
package com.google.android.material;

/**
 * Every member is static and there is no instance state. The final modifier and the private
 * constructor at the bottom mean the type can be neither subclassed nor instantiated, so code
 * reaches its values only through static reads such as R$styleable.A.
 */
public final class R$styleable {
  /**
   * Like every int[] field here, A is a blank final with no initializer, so Java requires the
   * static block below to assign it exactly once. Deleting that assignment, or adding a second
   * one, is a compile error rather than a null found at run time.
   */
  public static final int[] A;
  
  /**
   * A0 is 21 because it sits in a run that starts at g0 = 0 and h0 = 1, jumps to i0 = 3, then
   * climbs by one per name: z0 = 20, A0 = 21, and so on to Q0 = 37. Other classes compile the
   * literal 21 into their own code, so they see a new value here only after they are recompiled.
   */
  public static final int A0 = 21;
  
  public static final int A1 = 1;
  
  /**
   * A2 to P2 count from 1 to 16 in letter order, so J2 = 1 + 9 = 10. After P2 the run jumps to Q2
   * = 19 and R2 = 20, so no constant in this run holds 17 or 18.
   */
  public static final int A2 = 1;
  
  /**
   * A3 and B3 are 0 and 1, a short run cut off by the array C3. The same restart at zero repeats
   * at D3 to F3 (0 to 2), H3 to J3 (0 to 2) and M3 to Q3 (0 to 4), so A3, D3, H3 and M3 all share
   * the value 0.
   */
  public static final int A3 = 0;
  
  /**
   * A4, B4 and C4 hold 7, 8 and 9. Separately, H4 to O4 run from 0 to 7, so A4 and O4 share the
   * value 7.
   */
  public static final int A4 = 7;
  
  /**
   * A5 = 11 continues the run that starts at p5 = 0 and climbs through z5 = 10. It then carries
   * across into the uppercase names, so K5 = 11 + 10 = 21 and Z5 = 11 + 25 = 36.
   */
  public static final int A5 = 11;
  
  /**
   * A6 and B6 (65 and 66) end the run that starts at a6 = 37. u6 jumps from t6 = 56 to 59, so the
   * run holds no 57 or 58, and it then goes from v6 = 60 through z6 = 64 into A6.
   */
  public static final int A6 = 65;
  
  /**
   * B is assigned a 22-value array below. Its first value is the same smaller value that opens A,
   * f0, G3, C6 and H6.
   */
  public static final int[] B;
  
  public static final int B0 = 22;
  
  public static final int[] B1;
  
  public static final int B2 = 2;
  
  public static final int B3 = 1;
  
  public static final int B4 = 8;
  
  public static final int B5 = 12;
  
  public static final int B6 = 66;
  
  public static final int[] C;
  
  public static final int C0 = 23;
  
  /**
   * C1 begins a run at 0 that climbs by one through O1 = 12, so H1 = 0 + 5 = 5. P1 and Q1 then
   * jump to 15 and 16, so no name in this run holds 13 or 14.
   */
  public static final int C1 = 0;
  
  public static final int C2 = 3;
  
  public static final int[] C3;
  
  public static final int C4 = 9;
  
  public static final int C5 = 13;
  
  public static final int[] C6;
  
  public static final int[] D;
  
  public static final int D0 = 24;
  
  public static final int D1 = 1;
  
  public static final int D2 = 4;
  
  public static final int D3 = 0;
  
  public static final int[] D4;
  
  public static final int D5 = 14;
  
  public static final int D6 = 0;
  
  public static final int[] E;
  
  public static final int E0 = 25;
  
  public static final int E1 = 2;
  
  public static final int E2 = 5;
  
  public static final int E3 = 1;
  
  public static final int[] E4;
  
  public static final int E5 = 15;
  
  public static final int E6 = 1;
  
  public static final int[] F;
  
  public static final int F0 = 26;
  
  public static final int F1 = 3;
  
  public static final int F2 = 6;
  
  public static final int F3 = 2;
  
  public static final int[] F4;
  
  public static final int F5 = 16;
  
  public static final int F6 = 2;
  
  public static final int[] G;
  
  public static final int G0 = 27;
  
  public static final int G1 = 4;
  
  public static final int G2 = 7;
  
  public static final int[] G3;
  
  public static final int[] G4;
  
  public static final int G5 = 17;
  
  public static final int[] G6;
  
  public static final int[] H;
  
  public static final int H0 = 28;
  
  public static final int H1 = 5;
  
  public static final int H2 = 8;
  
  public static final int H3 = 0;
  
  public static final int H4 = 0;
  
  public static final int H5 = 18;
  
  public static final int[] H6;
  
  /**
   * The single uppercase letters count from I = 0 to Z = 17, one per letter, and the count carries
   * into a0 = 18, b0 = 19 and c0 = 20. The lowercase single letters keep separate short runs: l to
   * s hold 0 to 7, and v to x hold 0 to 2.
   */
  public static final int I = 0;
  
  public static final int I0 = 29;
  
  public static final int I1 = 6;
  
  public static final int I2 = 9;
  
  public static final int I3 = 1;
  
  public static final int I4 = 1;
  
  public static final int I5 = 19;
  
  public static final int[] I6;
  
  public static final int J = 1;
  
  public static final int J0 = 30;
  
  public static final int J1 = 7;
  
  public static final int J2 = 10;
  
  public static final int J3 = 2;
  
  public static final int J4 = 2;
  
  public static final int J5 = 20;
  
  public static final int[] J6;
  
  public static final int K = 2;
  
  public static final int K0 = 31;
  
  public static final int K1 = 8;
  
  public static final int K2 = 11;
  
  public static final int[] K3;
  
  public static final int K4 = 3;
  
  public static final int K5 = 21;
  
  public static final int[] K6;
  
  public static final int L = 3;
  
  public static final int L0 = 32;
  
  public static final int L1 = 9;
  
  public static final int L2 = 12;
  
  public static final int[] L3;
  
  public static final int L4 = 4;
  
  public static final int L5 = 22;
  
  public static final int[] L6;
  
  public static final int M = 4;
  
  public static final int M0 = 33;
  
  public static final int M1 = 10;
  
  public static final int M2 = 13;
  
  public static final int M3 = 0;
  
  public static final int M4 = 5;
  
  public static final int M5 = 23;
  
  public static final int[] M6;
  
  public static final int N = 5;
  
  public static final int N0 = 34;
  
  public static final int N1 = 11;
  
  public static final int N2 = 14;
  
  public static final int N3 = 1;
  
  public static final int N4 = 6;
  
  public static final int N5 = 24;
  
  public static final int[] N6;
  
  public static final int O = 6;
  
  public static final int O0 = 35;
  
  public static final int O1 = 12;
  
  public static final int O2 = 15;
  
  public static final int O3 = 2;
  
  public static final int O4 = 7;
  
  public static final int O5 = 25;
  
  public static final int[] O6;
  
  public static final int P = 7;
  
  public static final int P0 = 36;
  
  public static final int P1 = 15;
  
  public static final int P2 = 16;
  
  public static final int P3 = 3;
  
  public static final int[] P4;
  
  public static final int P5 = 26;
  
  public static final int Q = 8;
  
  public static final int Q0 = 37;
  
  public static final int Q1 = 16;
  
  public static final int Q2 = 19;
  
  public static final int Q3 = 4;
  
  public static final int[] Q4;
  
  public static final int Q5 = 27;
  
  public static final int R = 9;
  
  /**
   * R0 is 39 while Q0 is 37, so this run skips 38. S0 and T0 follow as 40 and 41, which makes T0
   * the top of the run.
   */
  public static final int R0 = 39;
  
  public static final int[] R1;
  
  public static final int R2 = 20;
  
  public static final int[] R3;
  
  public static final int[] R4;
  
  public static final int R5 = 28;
  
  public static final int S = 10;
  
  public static final int S0 = 40;
  
  public static final int S1 = 0;
  
  public static final int[] S2;
  
  public static final int[] S3;
  
  public static final int[] S4;
  
  public static final int S5 = 29;
  
  public static final int T = 11;
  
  public static final int T0 = 41;
  
  public static final int[] T1;
  
  public static final int T2 = 0;
  
  public static final int[] T3;
  
  public static final int[] T4;
  
  public static final int T5 = 30;
  
  public static final int U = 12;
  
  public static final int[] U0;
  
  public static final int U1 = 0;
  
  public static final int U2 = 1;
  
  public static final int[] U3;
  
  public static final int[] U4;
  
  public static final int U5 = 31;
  
  public static final int V = 13;
  
  /**
   * V0 to Z0 restart at 0 and reach 4 at Z0, so the same small values also appear under names from
   * other runs, such as g0 = 0 and h0 = 1.
   */
  public static final int V0 = 0;
  
  public static final int V1 = 1;
  
  public static final int V2 = 2;
  
  public static final int[] V3;
  
  public static final int[] V4;
  
  public static final int V5 = 32;
  
  public static final int W = 14;
  
  public static final int W0 = 1;
  
  public static final int[] W1;
  
  public static final int[] W2;
  
  public static final int[] W3;
  
  public static final int[] W4;
  
  public static final int W5 = 33;
  
  public static final int X = 15;
  
  public static final int X0 = 2;
  
  public static final int[] X1;
  
  public static final int X2 = 1;
  
  public static final int[] X3;
  
  public static final int[] X4;
  
  public static final int X5 = 34;
  
  public static final int Y = 16;
  
  public static final int Y0 = 3;
  
  public static final int[] Y1;
  
  public static final int Y2 = 2;
  
  public static final int[] Y3;
  
  public static final int[] Y4;
  
  public static final int Y5 = 35;
  
  public static final int Z = 17;
  
  public static final int Z0 = 4;
  
  public static final int Z1 = 0;
  
  public static final int Z2 = 3;
  
  public static final int[] Z3;
  
  public static final int Z4 = 0;
  
  public static final int Z5 = 36;
  
  public static final int[] a;
  
  public static final int a0 = 18;
  
  public static final int a1 = 5;
  
  public static final int a2 = 1;
  
  public static final int a3 = 4;
  
  public static final int[] a4;
  
  /**
   * a5 starts a run from 1 to j5 = 10, after which k5 and l5 step by two to 12 and 14, so 11 and
   * 13 never occur in this run. A5 = 11 and B5 = 12 belong to the separate run that starts at p5.
   */
  public static final int a5 = 1;
  
  public static final int a6 = 37;
  
  public static final int[] b;
  
  public static final int b0 = 19;
  
  public static final int b1 = 6;
  
  public static final int b2 = 2;
  
  public static final int b3 = 6;
  
  public static final int[] b4;
  
  public static final int b5 = 2;
  
  public static final int b6 = 38;
  
  public static final int[] c;
  
  public static final int c0 = 20;
  
  public static final int[] c1;
  
  public static final int[] c2;
  
  public static final int c3 = 7;
  
  public static final int[] c4;
  
  public static final int c5 = 3;
  
  public static final int c6 = 39;
  
  public static final int[] d;
  
  public static final int[] d0;
  
  public static final int[] d1;
  
  public static final int[] d2;
  
  public static final int d3 = 8;
  
  public static final int[] d4;
  
  public static final int d5 = 4;
  
  public static final int d6 = 40;
  
  public static final int[] e;
  
  public static final int[] e0;
  
  public static final int e1 = 0;
  
  public static final int[] e2;
  
  public static final int e3 = 9;
  
  public static final int[] e4;
  
  public static final int e5 = 5;
  
  public static final int e6 = 41;
  
  public static final int[] f;
  
  public static final int[] f0;
  
  public static final int f1 = 1;
  
  public static final int[] f2;
  
  public static final int[] f3;
  
  public static final int[] f4;
  
  public static final int f5 = 6;
  
  public static final int f6 = 42;
  
  public static final int[] g;
  
  public static final int g0 = 0;
  
  public static final int[] g1;
  
  public static final int[] g2;
  
  /**
   * g3 to p3 run from 0 to 9, one per letter. Separately, a3 = 4, then b3 jumps to 6 and continues
   * with c3 = 7, d3 = 8 and e3 = 9, so e3 and p3 share the value 9.
   */
  public static final int g3 = 0;
  
  public static final int[] g4;
  
  public static final int g5 = 7;
  
  public static final int g6 = 43;
  
  public static final int[] h;
  
  public static final int h0 = 1;
  
  public static final int h1 = 0;
  
  public static final int[] h2;
  
  public static final int h3 = 1;
  
  public static final int[] h4;
  
  public static final int h5 = 8;
  
  public static final int h6 = 44;
  
  public static final int[] i;
  
  public static final int i0 = 3;
  
  public static final int i1 = 1;
  
  public static final int[] i2;
  
  public static final int i3 = 2;
  
  public static final int[] i4;
  
  public static final int i5 = 9;
  
  public static final int i6 = 45;
  
  public static final int[] j;
  
  public static final int j0 = 4;
  
  public static final int j1 = 2;
  
  public static final int[] j2;
  
  public static final int j3 = 3;
  
  public static final int[] j4;
  
  public static final int j5 = 10;
  
  public static final int j6 = 46;
  
  public static final int[] k;
  
  public static final int k0 = 5;
  
  public static final int[] k1;
  
  public static final int[] k2;
  
  public static final int k3 = 4;
  
  public static final int k4 = 0;
  
  public static final int k5 = 12;
  
  public static final int k6 = 47;
  
  public static final int l = 0;
  
  public static final int l0 = 6;
  
  public static final int[] l1;
  
  public static final int[] l2;
  
  public static final int l3 = 5;
  
  public static final int[] l4;
  
  public static final int l5 = 14;
  
  public static final int l6 = 48;
  
  public static final int m = 1;
  
  public static final int m0 = 7;
  
  public static final int[] m1;
  
  public static final int[] m2;
  
  public static final int m3 = 6;
  
  public static final int[] m4;
  
  public static final int[] m5;
  
  public static final int m6 = 49;
  
  public static final int n = 2;
  
  public static final int n0 = 8;
  
  public static final int[] n1;
  
  public static final int[] n2;
  
  public static final int n3 = 7;
  
  public static final int[] n4;
  
  public static final int n5 = 0;
  
  public static final int n6 = 50;
  
  public static final int o = 3;
  
  public static final int o0 = 9;
  
  public static final int[] o1;
  
  public static final int[] o2;
  
  public static final int o3 = 8;
  
  public static final int[] o4;
  
  public static final int[] o5;
  
  public static final int o6 = 51;
  
  public static final int p = 4;
  
  public static final int p0 = 10;
  
  public static final int[] p1;
  
  public static final int[] p2;
  
  public static final int p3 = 9;
  
  public static final int[] p4;
  
  /**
   * p5 = 0 is the base of the longest run among the int constants: q5 to z5 hold 1 to 10, and the
   * uppercase names A5 to Z5 continue from 11 up to 36.
   */
  public static final int p5 = 0;
  
  public static final int p6 = 52;
  
  public static final int q = 5;
  
  public static final int q0 = 11;
  
  public static final int[] q1;
  
  public static final int[] q2;
  
  public static final int[] q3;
  
  public static final int q4 = 0;
  
  public static final int q5 = 1;
  
  public static final int q6 = 53;
  
  public static final int r = 6;
  
  public static final int r0 = 12;
  
  public static final int[] r1;
  
  public static final int[] r2;
  
  public static final int[] r3;
  
  public static final int[] r4;
  
  public static final int r5 = 2;
  
  public static final int r6 = 54;
  
  public static final int s = 7;
  
  public static final int s0 = 13;
  
  public static final int[] s1;
  
  public static final int[] s2;
  
  public static final int s3 = 0;
  
  public static final int[] s4;
  
  public static final int s5 = 3;
  
  public static final int s6 = 55;
  
  public static final int[] t;
  
  public static final int t0 = 14;
  
  public static final int[] t1;
  
  public static final int[] t2;
  
  public static final int t3 = 1;
  
  /**
   * t4 to z4 count from 0 to 6, one per letter, while k4, q4 and Z4 stand alone at 0. Several
   * names in this column therefore hold the same number.
   */
  public static final int t4 = 0;
  
  public static final int t5 = 4;
  
  public static final int t6 = 56;
  
  public static final int[] u;
  
  public static final int u0 = 15;
  
  public static final int[] u1;
  
  public static final int[] u2;
  
  public static final int u3 = 2;
  
  public static final int u4 = 1;
  
  public static final int u5 = 5;
  
  public static final int u6 = 59;
  
  public static final int v = 0;
  
  public static final int v0 = 16;
  
  public static final int[] v1;
  
  /**
   * v2, w2 and x2 are 0, 1 and 2, matching T2, U2 and V2 and the single letters v, w and x. X2 to
   * Z2 hold 1 to 3 after the array W2.
   */
  public static final int v2 = 0;
  
  public static final int[] v3;
  
  public static final int v4 = 2;
  
  public static final int v5 = 6;
  
  public static final int v6 = 60;
  
  public static final int w = 1;
  
  public static final int w0 = 17;
  
  public static final int[] w1;
  
  public static final int w2 = 1;
  
  public static final int[] w3;
  
  public static final int w4 = 3;
  
  public static final int w5 = 7;
  
  public static final int w6 = 61;
  
  public static final int x = 2;
  
  public static final int x0 = 18;
  
  public static final int[] x1;
  
  public static final int x2 = 2;
  
  public static final int x3 = 0;
  
  public static final int x4 = 4;
  
  public static final int x5 = 8;
  
  public static final int x6 = 62;
  
  public static final int[] y;
  
  public static final int y0 = 19;
  
  public static final int[] y1;
  
  public static final int[] y2;
  
  public static final int y3 = 1;
  
  public static final int y4 = 5;
  
  public static final int y5 = 9;
  
  public static final int y6 = 63;
  
  public static final int[] z;
  
  public static final int z0 = 20;
  
  public static final int z1 = 0;
  
  public static final int z2 = 0;
  
  public static final int[] z3;
  
  public static final int z4 = 6;
  
  public static final int z5 = 10;
  
  public static final int z6 = 64;
  
  static {
    // Runs once, when the class is first initialized, and finishes before any other code can read
    // these fields through ordinary access. Each statement builds a new array from its literal and
    // stores it. No statement reads another field, so reordering the assignments changes no
    // result. The int constants need no code here because their values are fixed at compile time.
    a = new int[] { 
        2130968699, 2130968707, 2130968708, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968954, 
        2130968979, 2130968980, 2130969014, 2130969130, 2130969137, 2130969143, 2130969144, 2130969148, 2130969168, 2130969192, 
        2130969315, 2130969424, 2130969509, 2130969532, 2130969533, 2130969668, 2130969672, 2130969806, 2130969819 };
    // b holds a single value that also opens t1, p2 and d4. These are separate array objects, so a
    // write to an element of one is not seen through the others.
    b = new int[] { 16842931 };
    c = new int[] { 16843071 };
    // d is the only empty array in the block. A loop over it runs zero times, and any indexed
    // read, even d[0], throws ArrayIndexOutOfBoundsException.
    d = new int[0];
    // Five of e's six values also appear in a; 2130968847 is the only one that does not.
    e = new int[] { 2130968699, 2130968707, 2130968847, 2130969130, 2130969672, 2130969819 };
    f = new int[] { 2130969040, 2130969174 };
    g = new int[] { 
        16842994, 2130968763, 2130968764, 2130969304, 2130969305, 2130969420, 2130969615, 2130969619 };
    // h and R4, assigned much later, list exactly the same six values. Each literal still creates
    // its own array, so h == R4 is false, and a change to an element of one does not show in the
    // other.
    h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    i = new int[] { 16842960, 16843161 };
    // j begins with the value that is i's second entry and S4's only entry.
    j = new int[] { 16843161, 16843849, 16843850, 16843851 };
    k = new int[] { 
        16842964, 16843919, 16844096, 2130969014, 2130969041, 2130969294, 2130969295, 2130969658 };
    t = new int[] { 2130969652, 2130969653, 2130969655, 2130969656 };
    u = new int[] { 2130969290, 2130969291, 2130969292 };
    y = new int[] { 16843033, 2130969642, 2130969804, 2130969805 };
    z = new int[] { 16843074, 2130969800, 2130969801, 2130969802 };
    A = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    B = new int[] { 
        16842804, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968993, 2130968994, 2130968995, 2130968996, 
        2130968998, 2130968999, 2130969000, 2130969001, 2130969018, 2130969076, 2130969108, 2130969117, 2130969219, 2130969297, 
        2130969721, 2130969776 };
    // C is one of the largest arrays in the block. It starts with two values from the smaller
    // group and then lists only larger ones. Keeping the ascending order means a new value goes at
    // its sorted position, not at the end.
    C = new int[] { 
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 
        2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 
        2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 
        2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968663, 2130968664, 2130968665, 2130968666, 2130968686, 
        2130968738, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968766, 2130968767, 2130968794, 2130968804, 
        2130968860, 2130968861, 2130968862, 2130968864, 2130968865, 2130968866, 2130968867, 2130968884, 2130968886, 2130968897, 
        2130968925, 2130968970, 2130968975, 2130968976, 2130968982, 2130968987, 2130969005, 2130969006, 2130969010, 2130969011, 
        2130969013, 2130969143, 2130969162, 2130969300, 2130969301, 2130969302, 2130969303, 2130969306, 2130969307, 2130969308, 
        2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969482, 2130969483, 2130969484, 2130969508, 
        2130969510, 2130969540, 2130969542, 2130969543, 2130969544, 2130969588, 2130969593, 2130969595, 2130969596, 2130969630, 
        2130969631, 2130969685, 2130969744, 2130969746, 2130969747, 2130969748, 2130969750, 2130969751, 2130969752, 2130969753, 
        2130969764, 2130969765, 2130969821, 2130969822, 2130969824, 2130969825, 2130969876, 2130969891, 2130969892, 2130969893, 
        2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900 };
    D = new int[] { 
        2130968700, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130969145, 2130969146, 2130969363, 2130969459, 
        2130969873, 2130969874 };
    E = new int[] { 
        16843065, 2130969135, 2130969169, 2130969381, 2130969607, 2130969609, 2130969833, 2130969836, 2130969838 };
    F = new int[] { 
        2130968709, 2130969014, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969138, 2130969423, 2130969475, 
        2130969477, 2130969478 };
    // G's smaller value is also the second entry of e0 and G6, and it appears in o1, p1, r1 and H6
    // as well.
    G = new int[] { 16843072, 2130969186 };
    // H contains all seven values of h2 (2130969320 to 2130969322 and 2130969475, 2130969477,
    // 2130969478, 2130969481), followed by the pair 2130969600 and 2130969603.
    H = new int[] { 
        16843039, 16843040, 16843840, 2130968709, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968729, 
        2130968730, 2130968731, 2130969124, 2130969320, 2130969321, 2130969322, 2130969475, 2130969477, 2130969478, 2130969481, 
        2130969600, 2130969603 };
    d0 = new int[] { 2130968670 };
    e0 = new int[] { 
        16843071, 16843072, 2130968770, 2130968771, 2130968772, 2130968774, 2130968775, 2130968776, 2130968916, 2130968917, 
        2130968919, 2130968920, 2130968922 };
    f0 = new int[] { 
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968797, 2130968798, 2130968802, 
        2130968803, 2130968805, 2130968806, 2130968807, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 
        2130968815, 2130968820, 2130968821, 2130968822, 2130968824, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 
        2130968845, 2130968846, 2130969030, 2130969136, 2130969149, 2130969154, 2130969557, 2130969600, 2130969603, 2130969611, 
        2130969766, 2130969781 };
    // U0 and S2 share their two largest values, 2130969597 and 2130969622. S2's smallest value,
    // 2130968795, is one below U0's smallest, 2130968796, so the two arrays share only those two
    // entries.
    U0 = new int[] { 2130968796, 2130968816, 2130968817, 2130968818, 2130969597, 2130969620, 2130969622 };
    c1 = new int[] { 2130969170, 2130969172, 2130969173 };
    d1 = new int[] { 2130968836, 2130968839 };
    g1 = new int[] { 2130968837, 2130969351, 2130969598 };
    k1 = new int[] { 
        2130968851, 2130968852, 2130968853, 2130968923, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 
        2130969049, 2130969050, 2130969057, 2130969119, 2130969366, 2130969583, 2130969585, 2130969659, 2130969806, 2130969808, 
        2130969809, 2130969816, 2130969820 };
    l1 = new int[] { 2130969228, 2130969229 };
    m1 = new int[] { 16843173, 16843551, 16844359, 2130968671, 2130969215 };
    n1 = new int[] { 16843015, 2130968761, 2130968768, 2130968769 };
    // o1, p1 and r1 share a long stretch of consecutive larger values starting at 2130969230. o1
    // and p1 list every value from there to 2130969285 except 2130969276, which appears in t1
    // instead. r1 also lacks 2130969248 and 2130969271.
    o1 = 
      new int[] { 
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 
        16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 
        16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968675, 2130968676, 2130968718, 
        2130968719, 2130968720, 2130968789, 2130968905, 2130968906, 2130968992, 2130969088, 2130969089, 2130969090, 2130969091, 
        2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969102, 
        2130969103, 2130969104, 2130969105, 2130969106, 2130969126, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 
        2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 
        2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 
        2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 
        2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 
        2130969275, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 
        2130969288, 2130969293, 2130969414, 2130969415, 2130969490, 2130969498, 2130969506, 2130969534, 2130969535, 2130969536, 
        2130969841, 2130969843, 2130969845, 2130969881 };
    // Unlike o1 and r1, p1 includes 16842965 through 16842969 and 2130969289. It ends at
    // 2130969293, so it has none of the higher values, such as 2130969414, that o1 and r1 carry.
    p1 = 
      new int[] { 
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 
        16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 
        16843701, 16843702, 16843840, 16844091, 16844092, 2130968718, 2130968719, 2130968720, 2130968789, 2130968828, 
        2130968829, 2130968830, 2130968831, 2130968832, 2130968902, 2130968905, 2130968906, 2130969088, 2130969089, 2130969090, 
        2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 
        2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969126, 2130969222, 2130969230, 2130969231, 2130969232, 
        2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 
        2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 
        2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 
        2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 
        2130969273, 2130969274, 2130969275, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 
        2130969284, 2130969285, 2130969288, 2130969289, 2130969293 };
    q1 = new int[] { 2130968908, 2130969505 };
    // r1 is the only one of the three large arrays with 16843189 and 16843190. It ends with
    // 2130969843 and 2130969845, which also appear in o1, i2, j2 and l2.
    r1 = 
      new int[] { 
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 
        16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 
        16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968675, 
        2130968676, 2130968718, 2130968719, 2130968720, 2130968789, 2130968901, 2130968905, 2130968906, 2130968969, 2130968992, 
        2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 
        2130969098, 2130969099, 2130969100, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969126, 2130969230, 
        2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 
        2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969249, 2130969250, 2130969251, 
        2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 
        2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969272, 
        2130969273, 2130969274, 2130969275, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 
        2130969284, 2130969285, 2130969288, 2130969293, 2130969414, 2130969415, 2130969490, 2130969498, 2130969506, 2130969536, 
        2130969843, 2130969845 };
    s1 = new int[] { 2130969214, 2130969657 };
    t1 = new int[] { 
        16842931, 2130969225, 2130969226, 2130969227, 2130969276, 2130969286, 2130969287 };
    u1 = new int[] { 
        2130968684, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956, 2130968957, 
        2130969378 };
    v1 = new int[] { 2130968681, 2130968682, 2130968717, 2130968859, 2130968997, 2130969123, 2130969629, 2130969788 };
    // w1's only value, 2130969014, also appears in a, k, F, x1, B1, y2, b4, d4 and G4.
    w1 = new int[] { 2130969014 };
    x1 = new int[] { 2130968850, 2130969014, 2130969051, 2130969136, 2130969611, 2130969616 };
    y1 = new int[] { 2130968721, 2130968722 };
    B1 = new int[] { 
        16842766, 2130968709, 2130968710, 2130968737, 2130969014, 2130969030, 2130969063, 2130969064, 2130969136, 2130969147, 
        2130969365, 2130969527, 2130969557, 2130969600, 2130969603, 2130969611, 2130969869 };
    // R1 holds only 2130968721, which is also the first of y1's two values.
    R1 = new int[] { 2130968721 };
    T1 = new int[] { 2130969203, 2130969298 };
    W1 = new int[] { 
        2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115 };
    X1 = new int[] { 
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969107, 2130969116, 2130969117, 2130969118, 2130969850 };
    Y1 = new int[] { 16843017, 16843264, 2130969120 };
    // d2 on the next line is c2 with its middle value, 16842960, removed.
    c2 = new int[] { 16842755, 16842960, 16842961 };
    d2 = new int[] { 16842755, 16842961 };
    e2 = new int[] { 
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 
        16844050, 16844051 };
    f2 = new int[] { 16843173, 16844052 };
    g2 = new int[] { 
        2130968673, 2130968732, 2130968755, 2130968924, 2130968945, 2130969163, 2130969164, 2130969165, 2130969166, 2130969471, 
        2130969559, 2130969565, 2130969575, 2130969883 };
    h2 = new int[] { 
        2130969320, 2130969321, 2130969322, 2130969475, 2130969477, 2130969478, 2130969481 };
    i2 = new int[] { 
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 
        16843770, 16843840, 2130968947, 2130969122, 2130969414, 2130969416, 2130969841, 2130969843, 2130969845 };
    // j2 and l2 each hold 21 values and match in their first sixteen. After that, j2 runs from
    // 2130969885 to 2130969889, while l2 runs from 2130969884 to 2130969888.
    j2 = new int[] { 
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 
        2130968947, 2130969122, 2130969414, 2130969416, 2130969843, 2130969845, 2130969885, 2130969886, 2130969887, 2130969888, 
        2130969889 };
    k2 = new int[] { 
        2130968947, 2130968992, 2130969122, 2130969212, 2130969416, 2130969490, 2130969492, 2130969493, 2130969494, 2130969495, 
        2130969623, 2130969843 };
    l2 = new int[] { 
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 
        2130968947, 2130969122, 2130969414, 2130969416, 2130969843, 2130969845, 2130969884, 2130969885, 2130969886, 2130969887, 
        2130969888 };
    m2 = new int[] { 
        2130969122, 2130969416, 2130969417, 2130969418, 2130969461, 2130969463, 2130969464, 2130969847, 2130969848, 2130969849, 
        2130969878, 2130969879, 2130969880 };
    n2 = 
      new int[] { 
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968718, 
        2130968719, 2130968720, 2130968789, 2130968905, 2130968906, 2130969126, 2130969230, 2130969231, 2130969232, 2130969233, 
        2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 
        2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 
        2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 
        2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 
        2130969275, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 
        2130969288, 2130969293, 2130969364, 2130969368, 2130969380, 2130969384 };
    o2 = new int[] { 
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968980, 2130968985, 2130969375, 2130969610 };
    p2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    q2 = new int[] { 2130969167, 2130969171 };
    r2 = new int[] { 16843436, 16843437 };
    s2 = new int[] { 2130968702, 2130968703, 2130968704, 2130968705 };
    t2 = new int[] { 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328 };
    u2 = new int[] { 16843296, 2130969617, 2130969618 };
    y2 = new int[] { 
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968709, 2130968710, 2130968933, 2130969014, 
        2130969148, 2130969150, 2130969151, 2130969152, 2130969155, 2130969156, 2130969557, 2130969600, 2130969603, 2130969660, 
        2130969661 };
    S2 = new int[] { 2130968795, 2130969597, 2130969622 };
    W2 = new int[] { 
        16843277, 2130968958, 2130968959, 2130968960, 2130968961, 2130969430, 2130969541, 2130969901, 2130969902, 2130969903 };
    f3 = new int[] { 
        16843191, 16843192, 16843193, 16843194, 2130969184, 2130969196, 2130969197, 2130969204, 2130969205, 2130969209 };
    q3 = new int[] { 
        16843237, 2130968773, 2130968797, 2130968799, 2130968800, 2130968801, 2130968802, 2130969557, 2130969600, 2130969603, 
        2130969654, 2130969660, 2130969661 };
    r3 = new int[] { 2130968768, 2130968788, 2130969870 };
    v3 = new int[] { 
        2130968981, 2130968983, 2130968984, 2130968986, 2130969220 };
    w3 = new int[] { 2130968768, 2130969870 };
    // z3 consists only of the pair 2130969600 and 2130969603. The same pair appears in f0, H, B1,
    // y2, q3, D4, d4 and o5.
    z3 = new int[] { 2130969600, 2130969603 };
    // C3 and G3 differ only in their first value, 16843958 against 16842804. Both have 16844159
    // and 2130969297 as their second and third values, and 2130969297 also appears in B.
    C3 = new int[] { 16843958, 16844159, 2130969297 };
    G3 = new int[] { 16842804, 16844159, 2130969297 };
    K3 = new int[] { 2130968838, 2130969213 };
    L3 = new int[] { 2130969316, 2130969318, 2130969423, 2130969669, 2130969807 };
    R3 = new int[] { 
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    S3 = new int[] { 
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 
        16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968672, 2130968909, 2130969155, 2130969156, 
        2130969460, 2130969608, 2130969827 };
    T3 = new int[] { 
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969525, 2130969662 };
    U3 = new int[] { 
        2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390 };
    V3 = new int[] { 
        2130968675, 2130968676, 2130968992, 2130969413, 2130969415, 2130969490, 2130969534, 2130969535, 2130969536, 2130969843 };
    W3 = new int[] { 2130969462, 2130969465 };
    X3 = new int[] { 
        2130968679, 2130968946, 2130969222, 2130969391, 2130969414, 2130969612 };
    Y3 = new int[] { 2130968962, 2130969223 };
    Z3 = new int[] { 2130969718, 2130969719, 2130969720 };
    a4 = new int[] { 16843093, 16843097, 16843173, 2130969319, 2130969600 };
    b4 = new int[] { 
        2130968709, 2130969014, 2130969182, 2130969183, 2130969188, 2130969189, 2130969193, 2130969194, 2130969195, 2130969207, 
        2130969208, 2130969209, 2130969218, 2130969376 };
    c4 = new int[] { 2130969129, 2130969191, 2130969377, 2130969475, 2130969481 };
    d4 = new int[] { 
        16842931, 16842964, 16842973, 16843039, 2130968740, 2130968983, 2130968984, 2130969003, 2130969014, 2130969129, 
        2130969183, 2130969185, 2130969187, 2130969188, 2130969189, 2130969190, 2130969195, 2130969196, 2130969197, 2130969198, 
        2130969199, 2130969200, 2130969201, 2130969202, 2130969206, 2130969209, 2130969210, 2130969376, 2130969600, 2130969603, 
        2130969663, 2130969664, 2130969665, 2130969666, 2130969828 };
    e4 = new int[] { 2130968835, 2130969717 };
    f4 = new int[] { 
        2130968685, 2130968989, 2130968990, 2130968991, 2130969296, 2130969360, 2130969367, 2130969419, 2130969428, 2130969467, 
        2130969558, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969829, 2130969830, 2130969831 };
    g4 = new int[] { 16843126, 16843465, 2130969470 };
    h4 = new int[] { 2130969651 };
    i4 = new int[] { 16842972, 16843551, 2130969264, 2130969414, 2130969881 };
    j4 = new int[] { 2130969351 };
    l4 = new int[] { 2130969382, 2130969872 };
    m4 = new int[] { 2130969474, 2130969480 };
    n4 = new int[] { 
        16842948, 16842987, 16842993, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969224, 2130969556, 
        2130969628, 2130969643 };
    o4 = new int[] { 2130969176 };
    p4 = new int[] { 2130968728 };
    r4 = new int[] { 
        16842970, 16843039, 16843296, 16843364, 2130968840, 2130968900, 2130968963, 2130969125, 2130969157, 2130969221, 
        2130969537, 2130969538, 2130969586, 2130969587, 2130969667, 2130969676, 2130969882 };
    s4 = new int[] { 
        2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938 };
    D4 = new int[] { 
        2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969600, 2130969603, 2130969660, 
        2130969661 };
    E4 = new int[] { 
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969127, 2130969128, 2130969216, 2130969217, 2130969789, 
        2130969790, 2130969791, 2130969792, 2130969793, 2130969797, 2130969798, 2130969799, 2130969803, 2130969833, 2130969834, 
        2130969835, 2130969837 };
    F4 = new int[] { 2130969625, 2130969626, 2130969627 };
    G4 = new int[] { 
        16843039, 2130968612, 2130968677, 2130968706, 2130968709, 2130968710, 2130969014, 2130969361 };
    P4 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969509 };
    Q4 = new int[] { 16842960, 2130968907 };
    R4 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    S4 = new int[] { 16843161 };
    T4 = new int[] { 2130968964 };
    U4 = new int[] { 
        16843044, 16843045, 16843074, 2130969614, 2130969636, 2130969681, 2130969682, 2130969686, 2130969794, 2130969795, 
        2130969796, 2130969832, 2130969839, 2130969840 };
    // V4's only value, 2130969870, is also the last value of r3 and w3. w3 itself is r3 without
    // its middle value, 2130968788.
    V4 = new int[] { 2130969870 };
    W4 = new int[] { 16842754, 16842994, 16843087 };
    // X4 covers the range 2130969689 to 2130969716 with 2130969711 and 2130969713 absent. That
    // gives 28 − 2 = 26 values.
    X4 = new int[] { 
        2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 
        2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708, 
        2130969709, 2130969710, 2130969712, 2130969714, 2130969715, 2130969716 };
    Y4 = new int[] { 
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 
        16843692, 16844165, 2130969108, 2130969117, 2130969721, 2130969776 };
    m5 = new int[] { 2130969771 };
    o5 = new int[] { 
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968744, 2130968745, 2130968746, 
        2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968939, 2130968940, 
        2130968941, 2130968942, 2130968943, 2130968944, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 
        2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969042, 2130969131, 2130969132, 
        2130969133, 2130969134, 2130969139, 2130969140, 2130969141, 2130969142, 2130969485, 2130969486, 2130969487, 2130969488, 
        2130969489, 2130969502, 2130969503, 2130969504, 2130969522, 2130969523, 2130969524, 2130969600, 2130969603, 2130969646, 
        2130969647, 2130969648, 2130969649, 2130969650, 2130969673, 2130969674, 2130969675 };
    C6 = new int[] { 16842804, 2130969028, 2130969029 };
    // G6 repeats a's run from 2130968910 to 2130968915. It also holds 2130969315, 2130969509,
    // 2130969668 and 2130969806 from a.
    G6 = new int[] { 
        16842927, 16843072, 2130968762, 2130968848, 2130968849, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 
        2130968915, 2130969315, 2130969317, 2130969362, 2130969376, 2130969421, 2130969422, 2130969509, 2130969668, 2130969670, 
        2130969671, 2130969806, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969817, 2130969818 };
    H6 = new int[] { 
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968709 };
    // I6 is the run 16843552 to 16843560 plus 16843770, 16843840 and 2130969841. All twelve of
    // these values also appear in i2.
    I6 = new int[] { 
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 
        16843840, 2130969841 };
    J6 = new int[] { 
        16842960, 2130968693, 2130968903, 2130968904, 2130969008, 2130969223, 2130969411, 2130969490, 2130969644, 2130969842, 
        2130969844 };
    K6 = new int[] { 
        2130968907, 2130969550, 2130969551, 2130969552, 2130969553 };
    // L6 opens with 16842752, the smallest value in the whole block, ahead of S3's and W4's
    // 16842754.
    L6 = new int[] { 
        16842752, 16842970, 2130969476, 2130969479, 2130969786 };
    M6 = new int[] { 16842964, 2130968709, 2130968710 };
    // N6's single value is the first entry of o1, p1, r1, n2 and n4, and the second entry of o2.
    N6 = new int[] { 16842948 };
    // O6 is the last assignment; once it runs, every blank final array field has its value and
    // class initialization can complete.
    O6 = new int[] { 16842960, 16842994, 16842995 };
  }
  
  /**
   * This private constructor is the only one, so no code outside the class can create an instance.
   * The class never creates one itself, since all its members are static.
   */
  private R$styleable() {}
}
