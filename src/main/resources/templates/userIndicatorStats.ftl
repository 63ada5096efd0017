<#-- First line: the subject; the rest: the body. Variables: name, url, stats (CSV text). -->
[${notifications[0].name}] Statistiques des utilisateurs camion
<#list notifications as n>
Statistiques des utilisateurs camion (${n.url}) :

${n.stats}
</#list>
