#!/usr/bin/env python3
# CI: every file app/pom.xml keeps out of the build must be named (a name or a *-pattern, in
# backquotes) in README's "Not in the build yet" list.
import fnmatch, re, sys

excluded = re.findall(r'<exclude>\*\*/(?:psr_bar/)?([^<]+)</exclude>', open('app/pom.xml').read())
section = open('README.md').read().split('## Not in the build yet', 1)[1].split('\n## ', 1)[0]
names = re.findall(r'`([^`\s]+)`', section)
missing = [f for f in excluded if not any(fnmatch.fnmatch(f, n) or fnmatch.fnmatch(f, '*/' + n) for n in names)]
for f in missing:
    print(f'app/pom.xml excludes {f}, which README\'s "Not in the build yet" does not name')
sys.exit(1 if missing else 0)
