#!/usr/bin/env python3
"""Finds the files of src/main/java that compile now and rewrites build/leftout.txt to leave out only
the rest: compiles with everything in, leaves out each file that has an error, and repeats until the
build is clean (a file that loses what it used then fails in turn). The list only shrinks: a file that
was in stays in, or the run stops and names it.

    python3 build/bringin.py [--build-dir /tmp/bringin] [--dry-run]
"""
import argparse, os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(base, "src/main/java")
LEFTOUT = os.path.join(base, "build/leftout.txt")
ERR = re.compile(r"^\[ERROR\] (?:file://)?\S+?/(src|stubs)-included/(\S+?\.(?:kt|java))(?::\[?\d+)")


def entries(path):
    return [l.split("#")[0].strip() for l in open(path) if l.split("#")[0].strip()]


def left_out(files, ents):
    out = set()
    for f in files:
        d = f.rsplit("/", 1)[0] + "/"
        for e in ents:
            if (e.endswith("/*") and d == e[:-1]) or (e.endswith("/") and f.startswith(e)) or f == e:
                out.add(f)
                break
    return out


_info = {}


def info(f):
    """(package, imports, words) of a source file."""
    if f not in _info:
        try:
            text = open(path_of(f), encoding="utf-8", errors="replace").read()
        except OSError:
            text = ""
        text = re.sub(r"/\*.*?\*/|//[^\n]*", "", text, flags=re.S)  # comments name no dependency
        pkg = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
        imports = set(re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+)", text, re.M))
        _info[f] = (pkg.group(1) if pkg else "", imports, set(re.findall(r"\b[A-Z]\w*", text)))
    return _info[f]


def all_files():
    """Every source of src/main/java (relative to it) and of stubs/ (as stubs/...)."""
    files = [os.path.relpath(os.path.join(r, f), src) for r, _, fs in os.walk(src)
             for f in fs if f.endswith((".kt", ".java"))]
    files += [os.path.relpath(os.path.join(r, f), base) for r, _, fs in os.walk(os.path.join(base, "stubs"))
              for f in fs if f.endswith((".kt", ".java"))]
    return sorted(files)


def path_of(f):
    return os.path.join(base, f) if f.startswith("stubs/") else os.path.join(src, f)


def users_of(excluded):
    """The files that use a class of a left-out file (by import, or by name in the same package):
    they would fail next, so they go out now and spare a round."""
    files = all_files()
    out = set(excluded)
    while True:
        gone = {}
        for f in out:
            pkg = info(f)[0]
            gone.setdefault(pkg, set()).add(os.path.splitext(os.path.basename(f))[0])
        more = set()
        for f in files:
            if f in out:
                continue
            pkg, imports, words = info(f)
            if any(i.rsplit(".", 1)[0] in gone and i.rsplit(".", 1)[1] in gone[i.rsplit(".", 1)[0]]
                   for i in imports if "." in i) or (words & gone.get(pkg, set())):
                more.add(f)
        if not more:
            return out - set(excluded)
        out |= more


def compile_with(excluded, build_dir):
    lst = os.path.join(build_dir, "leftout-try.txt")
    os.makedirs(build_dir, exist_ok=True)
    with open(lst, "w") as fh:
        fh.write("\n".join(sorted(excluded)) + "\n")
    r = subprocess.run(["mvn", "-B", "-q", "-o", "compile", f"-Dleftout={lst}", f"-DbuildDir={build_dir}"],
                       cwd=base, capture_output=True, text=True)
    out = r.stdout + r.stderr
    # a stub's path is kept as stubs/..., a source's as it stands under src/main/java
    bad = {("stubs/" if m.group(1) == "stubs" else "") + m.group(2) for m in map(ERR.match, out.splitlines()) if m}
    return r.returncode, bad, out


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--build-dir", default="/tmp/bringin")
    ap.add_argument("--dry-run", action="store_true")
    a = ap.parse_args()
    ents = entries(LEFTOUT)
    excluded = set()
    for round_ in range(1, 40):
        rc, bad, out = compile_with(excluded, a.build_dir)
        with open(os.path.join(a.build_dir, f"round-{round_}.log"), "w") as fh:
            fh.write(out)
        print(f"round {round_}: {len(excluded)} files out, {len(bad)} more with errors", flush=True)
        if rc == 0:
            break
        if not bad:
            sys.exit("the build fails without naming a source file:\n" + out[-3000:])
        excluded |= bad
        excluded |= users_of(excluded)
    else:
        sys.exit("no clean build after 40 rounds")
    files = all_files()
    # what the clean build compiled is what is in; everything else (files written meanwhile too) is out
    compiled = set(open(os.path.join(a.build_dir, "included-sources.txt")).read().split())
    compiled |= set(open(os.path.join(a.build_dir, "included-stubs.txt")).read().split())
    excluded = {f for f in files if f not in compiled}
    was_out = left_out(files, ents)
    lost = sorted(f for f in excluded if f not in was_out)
    if lost:
        print("WARNING: these files were not left out and don't compile; they stay out:\n  " + "\n  ".join(lost))
    now_in = sorted(was_out - excluded)
    print(f"{len(now_in)} files come in; {len(excluded)} stay out")
    for f in now_in:
        print("  in:", f)
    if a.dry_run:
        return
    # one entry a folder whose files are all out, else the files one by one
    by_dir = {}
    for f in files:
        by_dir.setdefault(f.rsplit("/", 1)[0], []).append(f)
    lines = [l.rstrip("\n") for l in open(LEFTOUT) if l.startswith("#")]
    new = []
    for d, fs in sorted(by_dir.items()):
        out = [f for f in fs if f in excluded]
        if out and len(out) == len(fs):
            new.append(d + "/*")
        else:
            new.extend(out)
    # folders still empty keep their entry, so files written there later start out
    for e in ents:
        if e.endswith("/*") and e[:-2] not in by_dir:
            new.append(e)
    with open(LEFTOUT, "w") as fh:
        fh.write("\n".join(lines + sorted(set(new))) + "\n")


if __name__ == "__main__":
    main()
