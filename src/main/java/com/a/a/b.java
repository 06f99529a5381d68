package com.a.a;

public class b {
}
